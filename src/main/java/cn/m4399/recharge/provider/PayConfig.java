/*
 * Fetches the recharge channel configuration from a server and keeps it in a process-wide
 * singleton. load posts the game union and shows a progress dialog while the request runs. On a
 * JSON reply it saves the version and raw config through PropertyUtils, parses the config into
 * mPayConfigContent, warms the image cache with each channel's icon and passes the parsed config
 * to the listener. On failure, a non-preload call falls back to the last saved config, while a
 * preload reports an error. load must run first, because it creates the property store that the
 * private store and read methods use.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.Iterator;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值配置管理器
 * 
 */
public class PayConfig {
    protected static final String TAG = "PayConfig";
    
    public static final int LOAD_CONFIG_SUCCESS = 0;
    public static final int LOAD_CONFIG_FAIL = 1;
    
    /**
     * Property keys under which the last fetched version and the raw config string are saved.
     */
    public static final String KEY_PAY_CONFIG_VERSION = "pay_config_version";
    public static final String KEY_PAY_CONFIG_CONTENT = "pay_config_content";
    
    private static PayConfig sInstance;
    /**
     * Set only when a fresh config arrives from the server; the cached fallback leaves it false.
     */
    private boolean mLoaded;
    /**
     * Chooses the failure path: when true, the local fallback is skipped and failure is reported
     * directly.
     */
    private boolean mPreload;
    
    private PropertyUtils mPropUtils;
    private JSONObject mPayConfigContent;
    private MyProgressDialog mPDialog;

    /**
     * No-op default, so callbacks can be invoked without null checks when load receives no
     * listener.
     */
    private OnConfigLoadedListener mListener = new OnConfigLoadedListener() {
        @Override
        public void onSuccess(JSONObject sdkConfig) {

        }

        @Override
        public void onFailure(int statusCode, String errStr) {

        }
    };

    private PayConfig() {
        mLoaded = false;
    }

    public static PayConfig getPayConfig() {
        if (sInstance == null) {
            sInstance = new PayConfig();
        }

        return sInstance;
    }

    public JSONObject getPayConfigContent() {
        return mPayConfigContent;
    }
    
    public void setPayConfigContent(JSONObject payConfig) {
        mPayConfigContent = payConfig;
    }

    /**
     * 通过http请求，获取充值配置
     * 
     * @param context
     * @param preload
     * @param sdkInitedListener
     */
    public void load(Context context, boolean preload, OnConfigLoadedListener sdkInitedListener) {
        mPreload = preload;
        // Recreated on every load; storePayConfig and readPayConfig depend on it, so they cannot
        // run before load.
        mPropUtils = new PropertyUtils(PayContext.getAppContext(), "rec_sdk", "pay_config");

        // A null listener keeps the current one, which may come from an earlier load.
        if (sdkInitedListener != null) {
            mListener = sdkInitedListener;
        }

        // Cleared on each call so that a dialog from an earlier load is not reused; with a null
        // context, no dialog is shown.
        mPDialog = null;
        if (context != null) {
            mPDialog = MyProgressDialog.create(context,
                    FtnnRes.RStringStr("m4399_rec_on_fetching_config"));
        }

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        // Only the game union from RechargeSettings is sent.
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());

        FtnnLog.v(TAG, new StringBuilder("preload: i").append(preload)
                .append(", load rec config params: ").append(params).toString());
        // This POST is asynchronous and the handler runs later, so load returns before any
        // listener callback fires.
        client.post("https://recharge.example/pay/sdk_pay_notify.php?ac=paycon", params,
                new JsonHttpResponseHandler() {

                    // onStart and onFinish bracket the request, showing the dialog before it and
                    // hiding the dialog after it.
                    @Override
                    public void onStart() {
                        super.onStart();

                        if (mPDialog != null) {
                            mPDialog.showDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (mPDialog != null) {
                            mPDialog.hideDialog();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        FtnnLog.v(TAG, new StringBuilder("load rec config, onSuccess: [ statusCode=")
                                .append(statusCode).append(", response=").append(response)
                                .append("]").toString());
                        
                        // A successful status with a null body is treated the same as a network
                        // failure.
                        if (response != null) {
                            onLoadConfigSuccess(response);
                        } else {
                            onLoadConfigFailure();
                        }
                    }

                    // Handles an error body that parsed as JSON; the next overload handles a plain
                    // string body. Both end in the same failure path.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        FtnnLog.v(TAG, new StringBuilder("load rec config, onFailure: [ statusCode=")
                                .append(statusCode).append(", errorResponse=")
                                .append(errorResponse).append("]").toString());
                        
                        onLoadConfigFailure();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                        FtnnLog.v(TAG, new StringBuilder("load rec config, onFailure: [ statusCode=")
                                .append(statusCode).append(", responseString=")
                                .append(responseString).append("]").toString());
                        
                        onLoadConfigFailure();
                    }
                });
    }

    public boolean loaded() {
        return mLoaded;
    }

    private void onLoadConfigSuccess(JSONObject payConfig) {
        // Each part is saved only when it is non-empty, so a reply that lacks one part keeps the
        // value stored earlier.
        String version = payConfig.optString("version");
        
        if(!StringUtils.isEmpty(version)) {
            storePayConfig(KEY_PAY_CONFIG_VERSION, version);
        }
        
        // When pay_config is missing or fails to parse, mPayConfigContent keeps its earlier value,
        // possibly null, and the listener receives that value.
        String config = payConfig.optString("pay_config");
        if (!StringUtils.isEmpty(config)) {
            storePayConfig(KEY_PAY_CONFIG_CONTENT, config);
            
            try {
                mPayConfigContent = new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs before mLoaded is set and before the listener is told, so icon downloads are
        // requested before callers react to the new config.
        preloadImageSrc();
        
        mLoaded = true;

        mListener.onSuccess(mPayConfigContent);
    }

    /**
     * Expects each top-level value to be a channel object with an ico_url; loadImage gets no
     * listener, so its results are not observed here.
     */
    private void preloadImageSrc() {
        if (mPayConfigContent == null) {
            return;
        }

        ImageLoader imageLoader = PayContext.getImageLoader();
        DisplayImageOptions imageLoadOptions = PayContext.getImageLoadOptions();
        
        Iterator<String> iter = mPayConfigContent.keys();
        while (iter.hasNext()) {
            String tId = iter.next();
            JSONObject config = mPayConfigContent.optJSONObject(tId);
            String imageUrl = config.optString("ico_url");
            imageLoader.loadImage(imageUrl, imageLoadOptions, null);
        }
    }
    
    private void onLoadConfigFailure() {
        if (!mPreload) { // 请求配置失败，则读取本地配置
            // Exceptions from reading the store or from the listener are printed and swallowed, so
            // in that case the listener may receive no callback at all.
            try {
                JSONObject localConfig = readPayConfig(KEY_PAY_CONFIG_CONTENT);
                // A cached config is reported through onSuccess; mLoaded and mPayConfigContent are
                // left unchanged.
                if (localConfig != null) {
                    mListener.onSuccess(localConfig);
                } else {
                    mListener.onFailure(PayResult.result_conf_init_error, FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // 预加载时不读取本地配置，直接报告失败
            mListener.onFailure(PayResult.result_conf_init_error, FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
        }
    }

    /**
     * 通过http请求，获取到用户的充值配置后进行本地数据存储
     * 
     * @param key
     * @param value
     */
    private void storePayConfig(String key, String value) {
        mPropUtils.setProperty(key, value);
    }

    /**
     * 在http请求失败时，读取本地存储的充值配置
     * 
     * @return 本地充值配置，不存在或解析失败时为 null
     */
    private JSONObject readPayConfig(String key) {
        String sdkConfigStr = mPropUtils.getProperty(KEY_PAY_CONFIG_CONTENT, null);
        
        FtnnLog.v(TAG, "read local rec config: " + sdkConfigStr);
        
        JSONObject sdkConfig = null;
        try {
            if (sdkConfigStr != null) {
                sdkConfig = new JSONObject(sdkConfigStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sdkConfig;
    }

    /**
     * Callback pair for load; in this code, onFailure always receives
     * PayResult.result_conf_init_error together with a localized message.
     */
    public interface OnConfigLoadedListener {
        public void onSuccess(JSONObject config);

        public void onFailure(int statusCode, String msg);
    }
}
