/*
 * Alipay channel: it places an order with the server, builds the signed order string from the
 * reply, runs the Alipay PayTask on a worker thread, and hands the result string back through a
 * Handler to be parsed into a PayResult. mPorder is set from the place-order reply before the
 * native payment starts, and extractAliResult later copies it into the result. A result whose code
 * equals PayResult.result_user_canclled is dropped instead of reported.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.ordertransactor.JsonRequestTransactor;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 阿里支付
 */
public class AliPayImpl extends PayImpl {
    protected static final String TAG = "AliPayImpl";

    private static final int RQF_PAY = 1;

    /**
     * 支付状态码, map
     */
    static SparseArray<String> sResultStatus = new SparseArray<String>();
    static {
        // Status codes found in the Alipay result string, mapped to string-resource names;
        // extractAliResult uses them only when the result carries no memo text.
        sResultStatus.put(9000, "m4399_rec_result_success");// "订单支付成功"
        sResultStatus.put(8000, "m4399_rec_result_inquriying_result");// "正在查询支付结果，请稍后"
        sResultStatus.put(4000, "m4399_rec_result_system_abnormal");// "系统异常，请稍后再试"
        sResultStatus.put(4001, "m4399_rec_result_error_data");// "数据格式有误，请稍后再试"
        sResultStatus.put(6001, "m4399_rec_result_user_canclled");// "用户中途取消"
    }

    public static class AliPayImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new AliPayImpl(fragActivity, id);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * this object; messages posted from the worker thread are handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case RQF_PAY:
                showAliResult((String) msg.obj);
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }

        private void showAliResult(String resultStr) {
            PayResult result = extractAliResult(resultStr); // 从返回字符串中提取支付结果

            // 用户中途取消时不回调结果
            if (result.getCode() != PayResult.result_user_canclled) {
                onTransactionFinished(result, ResultMode.ADD); // 回调结果
            }
        }
    });

    public AliPayImpl(FragmentActivity context, int dId) {
        super(context, dId);

        mInputChecker = new LinearInputChecker();
    }

    @Override
    protected RequestParams orderToRequestParams(String payType) {
        RequestParams params = super.orderToRequestParams(payType);

        // 附加游戏名称作为商品描述
        params.put("body", RechargeSettings.getSettings().getGameName());

        return params;
    }

    @Override
    public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
        if (super.transactor(order, switcher)) {
            return true; // 已经存在充值记录，忽略后面的操作
        }

        // The channel id mId doubles as the pay type parameter.
        RequestParams params = orderToRequestParams(String.valueOf(mId));

        PayRequest<JSONObject> request = new PayRequest<JSONObject>(mFragActivity, new JsonRequestTransactor(params),
                new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
                    public void onRequestFinished(boolean isSuccessful, int status, String msg, JSONObject json) {
                        if (isSuccessful) {
                            // Stored before the native payment starts so the later result can
                            // carry this order number.
                            mPorder = json.optString("order");
                            AliPayImpl.this.onPlaceOrderSuccess(json);
                        } else { // 出现错误，提示用户重试
                            AliPayImpl.this.showOrderError(msg);
                        }
                    }
                });

        request.request(RStringStr("m4399_rec_on_processing"));

        return true;
    }

    protected void onPlaceOrderSuccess(JSONObject json) {
        String aliOrderStr = assembleAliOrder(json); // 从订单构造数据
        // PayTask.pay is called off the current thread; its result comes back through mHandler.
        new Thread(new AliNativePayTask(aliOrderStr)).start();
    }

    /**
     * 拼装阿里支付数据
     */
    private String assembleAliOrder(JSONObject json) {
        // param
        String params = json.optString("params");

        // sign
        String sign = json.optString("sign");
        try {
            // The sign is URL-encoded in UTF-8 and wrapped in quotes: for params a=1 and sign x+y
            // the result is a=1&sign="x%2By"&sign_type="RSA". If encoding throws, the raw sign is
            // kept.
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // toString
        return params + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
    }

    private class AliNativePayTask implements Runnable {
        private String orderInfo;

        public AliNativePayTask(String order) {
            orderInfo = order;
        }

        public void run() {
            PayTask alipay = new PayTask(mFragActivity);
            String result = alipay.pay(orderInfo);

            // obtainMessage sets mHandler as the target, so sendToTarget delivers the result
            // string, tagged RQF_PAY, to the handler's thread.
            Message msg = mHandler.obtainMessage(RQF_PAY);
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    /**
     * 从支付宝返回结果中提取支付结果
     * 
     * @param aliResult
     *            支付宝返回的结果字符串
     * @return 支付结果
     */
    private PayResult extractAliResult(String aliResult) {
        // code
        String codeStr = StringUtils.extractSubstring(aliResult, "resultStatus=\\{", "\\}");
        // The text between resultStatus={ and } becomes the code; missing or non-numeric text
        // falls back to result_failed_unknown.
        int code = StringUtils.str2Int(codeStr, PayResult.result_failed_unknown);

        // info
        String msg = StringUtils.extractSubstring(aliResult, "\\};memo=\\{", "\\}");
        // With an empty memo the message comes from sResultStatus: code 6001 resolves
        // m4399_rec_result_user_canclled, while a code not in the table uses
        // m4399_rec_result_failed_pay_online.
        if (StringUtils.isEmpty(msg)) {
            String msgName = sResultStatus.get(code, "m4399_rec_result_failed_pay_online");
            msg = RStringStr(msgName);
        }

        // The final argument is always 1 for this channel.
        return new PayResult(mId, code, msg, mPorder, null, 1);
    }
}
