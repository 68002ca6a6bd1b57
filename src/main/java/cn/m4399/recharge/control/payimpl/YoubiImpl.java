/*
 * Coin-exchange channel: before submitting, it checks the order amount against a balance held in a
 * static field shared by all instances, which OnlinePretreater resets and then fills from
 * inquiryYoubiImpl. transactor posts the order to the exchange endpoint, and parseResultJson turns
 * the JSON reply into a PayResult reported in SHOW mode. The static query method only passes its
 * answer to the listener; storing the balance is the caller's job.
 */
package cn.m4399.recharge.control.payimpl;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.ordertransactor.JsonRequestTransactor;
import cn.m4399.recharge.control.ordertransactor.YoubiInquiryTransactor;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 兑换游币支付
 */
public class YoubiImpl extends PayImpl {
    protected static final String TAG = "YoubiImpl";

    // 游币相关的描述
    public static final String UninquiryYoubi = "UninquiryYoubi";
    public static final String AccountHasNoYoubi = "AccountHasNoYoubi";
    public static final String FailInquiryYoubi = "FailInquiryYoubi";

    public static class YoubiImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new YoubiImpl(fragActivity, id);
        }
    }

    /**
     * 游币余额拉取完成的回调
     */
    public static interface OnInquiryYoubiFinishedListener {
        /**
         * 拉取游币余额完成之时回调
         * 
         * @param isSuccessful
         *            是否成功
         * @param status
         *            状态码，以供排错
         * @param msg
         *            错误信息
         * @param youbiBalance
         *            游币余额
         */
        void onInquiryYoubiFinished(boolean isSuccessful, int status, String msg, String youbiBalance);
    }

    /**
     * 游币的余额
     */
    protected static String sYbBalance = UninquiryYoubi;

    public YoubiImpl(FragmentActivity context, int dId) {
        super(context, dId);

        mInputChecker = new LinearInputChecker();
    }

    @Override
    protected boolean checkOrder() {
        if (!super.checkOrder()) { // 编辑框错误
            return false;
        }

        // Runs only when the generic check passes, so input errors are shown before the balance
        // check.
        return checkYoubiAfford(mOrder.getMoney()); // 余额不足
    }

    /**
     * 检查余额是否足够。
     * 
     * @param payoffStr
     * @return {@code true} 余额足够 {@code false} 余额不足
     */
    private boolean checkYoubiAfford(String payoffStr) {
        // A balance still at a marker string such as UninquiryYoubi falls back to the 0.0 default,
        // as does an unparseable amount. With balance 50 and amount 60 the toast is shown and
        // false is returned; an amount of 50 passes.
        double balance = StringUtils.str2Double(getYbBalance(), 0.0);
        double payoff = StringUtils.str2Double(payoffStr, 0.0);

        if (payoff > balance) {
            FtnnToast.showToast(mFragActivity, FtnnRes.RString("m4399_rec_youbi_not_sufficient"),
                    2000);
            return false;
        }

        return true;
    }

    /**
     * 提交游币兑换订单
     */
    public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
        if (super.transactor(order, switcher)) {
            return true; // 已经存在充值记录，忽略后面的操作
        }

        // 将各参数 DO 设置成 POST 参数
        final String url = "https://pay.example/pay/sdk_pay_notify.php?ac=exchange";
        RequestParams params = orderToRequestParams(String.valueOf(mId));

        // The exchange URL is fixed here rather than taken from getPlaceOrderUrl, so console and
        // online games use the same address.
        PayRequest<JSONObject> request = new PayRequest<JSONObject>(mFragActivity, new JsonRequestTransactor(url,
                params), new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
            @Override
            public void onRequestFinished(boolean isSuccessful, int status, String msg, JSONObject json) {
                FtnnLog.d(TAG, "" + isSuccessful + ": " + status + ": " + json);

                // 请求成后，从 JSON 的反馈中生成消息信息
                if (isSuccessful) {
                    // parseResultJson accepts null JSON and reports it as a missing result.
                    parseResultJson(json);
                } else { // 出现错误，提示用户重试
                    showOrderError(msg);
                }
            }
        });

        request.request(RStringStr("m4399_rec_exchanging_youbi"));

        return true;
    }

    /**
     * 解析返回的 JSON 数据。
     * 
     * 注意：
     * JSON 数据若为空，即无法自动检测结果。
     */
    private void parseResultJson(JSONObject json) {
        int code = 0;
        String eMsg = null;

        // With no JSON the order number is cleared, since the outcome cannot be checked.
        if (json == null) {
            code = PayResult.result_miss_result;
            mPorder = "";
        } else if (json.optString("order_stat").equals("1") && json.optString("stat").equals("success")) {
            code = PayResult.result_success;
            mPorder = json.optString("ordernum");
        } else { // 失败时，直接反馈给客户端
            code = PayResult.result_failed_exchange_youbi;
            mPorder = json.optString("order");
            // optString returns an empty string for a missing key, so a failure without msg
            // reports an empty message rather than the generic text.
            eMsg = json.optString("msg");
        }

        // This is null only in the missing-result and success cases, which then use the generic
        // text for the code.
        if (eMsg == null) {
            eMsg = getCodeMsg(code);
        }
        PayResult result = new PayResult(mId, code, eMsg, mPorder, null, 1);

        onTransactionFinished(result, ResultMode.SHOW);
    }

    /**
     * Accessors over the one balance string shared by every YoubiImpl and by OnlinePretreater;
     * clearYbBalance restores the UninquiryYoubi marker.
     */
    public static String getYbBalance() {
        return sYbBalance;
    }

    public static void setYbBalance(String ybBalance) {
        sYbBalance = ybBalance;
    }

    public static void clearYbBalance() {
        sYbBalance = UninquiryYoubi;
    }

    /**
     * 查询开启游币兑换模式的游币余额。
     * 
     * 查询成功后并不会自动更新任何账户信息，结果交由 listener 处理。
     * 
     * @param context
     *            上下文 {@code View.getContext()}
     */
    public static void inquiryYoubiImpl(Context context, String uid, String accessToken, String gameUnion,
            int mode, final OnInquiryYoubiFinishedListener listener) {
        // Only uid, token and game_union are sent, and the token is left out of the log line
        // below.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", accessToken);
        params.put("game_union", gameUnion);
        FtnnLog.v(TAG, "inquiryYoubiImpl params: uid=" + uid + ", game_union=" + gameUnion);

        PayRequest<String> request = new PayRequest<String>(context, new YoubiInquiryTransactor(params),
                new PayRequest.OnPayRequestFinishedListener<String>() {
                    @Override
                    public void onRequestFinished(boolean isSuccessful, int status, String msg, String youbiBalance) {
                        // listener must be non-null; it receives every outcome unchanged,
                        // including failures.
                        listener.onInquiryYoubiFinished(isSuccessful, status, msg, youbiBalance);
                    }
                });

        // mode is passed straight to PayRequest, as with the silent and preload flags
        // OnlinePretreater combines.
        request.request(mode, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
    }
}
