/*
 * Runs one asynchronous HTTP POST for a PayReqestTransactor. The transactor supplies the URL and
 * parameters, turns a JSON success into the typed result, and is told about failures. The listener
 * receives the outcome, including a synchronous report when there is no network. Bit flags in mode
 * decide whether a progress dialog appears and whether the no-network toast is shown.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.control.ordertransactor.PayReqestTransactor;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.SystemUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * 支付请求：把执行者的参数 POST 到它的地址，结果交给执行者与监听者。
 */
public class PayRequest<T> {
    protected static final String TAG = "PayRequest";

    /**
     * 不显示进度框
     */
    public static final int REQUEST_MODE_SILENT = 0x01;
    /**
     * 后台预加载，不弹出任何提示
     */
    public static final int REQUEST_MODE_PRELOAD = 0x02;

    private Context mContext;
    private PayReqestTransactor<T> mTransactor;
    private OnPayRequestFinishedListener<T> mListener;

    public PayRequest(Context context, PayReqestTransactor<T> transactor, OnPayRequestFinishedListener<T> listener) {
        mContext = context;
        mTransactor = transactor;
        mListener = listener;
    }

    public void request(String msg) {
        // Mode 0 clears both flags, so both the dialog and the no-network toast may appear.
        request(0, msg);
    }

    public void request(int mode, String msg) {
        // The network is checked before any dialog or HTTP call. Without a network the listener is
        // called at once with result_no_network and a null result.
        if ("NO NETWORK".equals(SystemUtils.getActiveNetworkType(PayContext.getAppContext()))) {
            String eMsg = FtnnRes.RStringStr("m4399_rec_result_no_network");
            // Only PRELOAD suppresses the toast. Example: mode 0x01 still shows the toast, while
            // 0x02 or 0x03 does not.
            if ((mode & REQUEST_MODE_PRELOAD) == 0) {
                FtnnToast.showToast(mContext, eMsg, 2000);
            }
            mListener.onRequestFinished(false, PayResult.result_no_network, eMsg, null);
            return;
        }

        // Only SILENT suppresses the dialog. Example: mode 0x01 or 0x03 gives null, while 0 or
        // 0x02 creates a dialog that is shown on start and hidden on finish.
        final MyProgressDialog dialog = (mode & REQUEST_MODE_SILENT) == 0 ? MyProgressDialog.create(mContext, msg) : null;

        new AsyncHttpClient().post(mTransactor.getUrl(), mTransactor.getParams(), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (dialog != null) {
                    dialog.showDialog();
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.hideDialog();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FtnnLog.v(TAG, "onSuccess: [" + mTransactor.getUrl() + ", " + statusCode + ", " + response + "]");
                // On success, status is the HTTP code, msg is null and the result is whatever the
                // transactor maps from the JSON.
                mListener.onRequestFinished(true, statusCode, null, mTransactor.onRequestNormal(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FtnnLog.v(TAG, "onFailure: [" + mTransactor.getUrl() + ", " + statusCode + ", " + errorResponse + "]");
                // A JSON error body tells the transactor that JSON was available, and its msg
                // field can reach the listener.
                onRequestFailed(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FtnnLog.v(TAG, "onFailure: [" + mTransactor.getUrl() + ", " + statusCode + ", " + responseString + "]");
                // A non-JSON body counts as no JSON at all, so the generic fetch-failure text is
                // used.
                onRequestFailed(statusCode, null);
            }
        });
    }

    private void onRequestFailed(int status, JSONObject json) {
        // The transactor is told first and the listener second. isJsonAvailable is true only when
        // the error body parsed as JSON.
        mTransactor.onRequestAbnormal(json != null, status);
        String msg = json != null ? json.optString("msg") : "";
        // An empty or absent msg is replaced by the localized fetch-failure string.
        if (msg.length() == 0) {
            msg = FtnnRes.RStringStr("m4399_rec_result_faile_fetch_online_date");
        }
        mListener.onRequestFinished(false, status, msg, null);
    }

    public interface OnPayRequestFinishedListener<T> {
        /**
         * When isSuccessful is false, result is always null. status is the HTTP code or
         * PayResult.result_no_network.
         */
        void onRequestFinished(boolean isSuccessful, int status, String msg, T result);
    }
}
