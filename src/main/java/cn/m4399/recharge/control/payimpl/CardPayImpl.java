/*
 * Prepaid-card channel built on WebPayImpl. It copies the card serial and password from a
 * CardOrder and checks them for emptiness. For channel ids listed in CARD_TABLE it also checks
 * exact lengths, then adds both values to the request parameters. When the console result URL and
 * JSON come back it derives the code, message and delay flag, and onTransactionFinished attaches a
 * card-specific tip before passing the result on.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.abs.WebPayImpl;
import cn.m4399.recharge.control.strategy.checkinput.SeriesInputChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.PayOrder;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 点卡支付，对各类点卡的序列号和密码做长度校验。
 */
public class CardPayImpl extends WebPayImpl {
    protected static final String TAG = "CardPayImpl";

    // 序列卡校验数据表达：{通道 id, 序列号长度, 密码长度}
    public static final int[][] CARD_TABLE = {
        {72, 16, 16},
        {73, 17, 18},
        {74, 15, 19},
        {75, 19, 18},
        {222, 16, 16},
    };

    /**
     * 点卡序列号
     */
    private String mCardSerial;
    /**
     * 点卡密码
     */
    private String mCardPsword;

    public static class CardImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new CardPayImpl(fragActivity, id);
        }
    }

    public CardPayImpl(FragmentActivity context, int dId) {
        super(context, dId);

        mInputChecker = new SeriesInputChecker();
    }

    @Override
    protected void cloneOrder(PayOrder order) {
        super.cloneOrder(order);

        // The order must be a CardOrder; any other PayOrder subclass throws ClassCastException
        // here.
        CardOrder cardOrder = (CardOrder) order;
        mCardSerial = cardOrder.getCardSerial();
        mCardPsword = cardOrder.getCardPsword();
    }

    @Override
    protected boolean checkOrder() {
        if (!super.checkOrder()) { // 默认的通用校验
            return false;
        }

        // Emptiness is checked for every channel, even those without a CARD_TABLE row.
        if (StringUtils.isEmpty(mCardSerial) || StringUtils.isEmpty(mCardPsword)) {
            FtnnToast.showToast(mFragActivity, FtnnRes.RStringStr("m4399_rec_empty_serial_passwd"), 2000);

            return false;
        }

        String eMsg = "";
        // Rows are matched on mId, and a channel with no row skips the length check. For id 73, a
        // 17-char serial with an 18-char password passes, while a 16-char serial fails on the
        // serial check before the password is looked at. Both expected lengths go into either
        // message.
        for (int i = 0; i < CARD_TABLE.length; i++) {
            if (CARD_TABLE[i][0] == mId) {
                int serialLength = CARD_TABLE[i][1]; // 当前充值序列号的长度
                int pswordLength = CARD_TABLE[i][2]; // 当前充值密码的长度

                if (serialLength != mCardSerial.length()) {
                    eMsg = String.format(FtnnRes.RStringStr("m4399_rec_error_serial"), mPayType.payField.shortName,
                            serialLength, pswordLength);
                    FtnnToast.showToast(mFragActivity, eMsg, 2000);

                    return false;
                }

                if (pswordLength != mCardPsword.length()) {
                    eMsg = String.format(FtnnRes.RStringStr("m4399_rec_error_psword"), mPayType.payField.shortName,
                            serialLength, pswordLength);
                    FtnnToast.showToast(mFragActivity, eMsg, 2000);

                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected RequestParams orderToRequestParams(String payType) {
        RequestParams params = super.orderToRequestParams(payType);

        // 额外添加的序列号和密码
        params.put("kastr", mCardSerial);
        params.put("kapwd", mCardPsword);

        return params;
    }

    @Override
    protected void parseConsoleResultUrl(String url, JSONObject json) {
        int code = 0;
        // The flag stays true when there is no JSON. Otherwise it becomes true when the reply's
        // ordernum differs from mPorder, and a missing ordernum reads as an empty string.
        boolean isDelayCb = true;
        String eMsg = "";
        // Any msg= in the result URL marks an error reply and overrides a success status in the
        // JSON.
        boolean hasErrorMsg = StringUtils.hasKeyword(url, "msg=");

        // With no JSON the message stays empty.
        if (json == null) {
            code = PayResult.result_failed_pay_online;
        } else {
            // 订单号与本地订单号不一致时标记为可复用
            isDelayCb = !json.optString("ordernum").equals(mPorder);

            // Success needs stat success, order_stat 1 and no msg= in the URL. A reply without
            // msg= that misses either field matches no branch, leaving code 0 and an empty
            // message.
            if (json.optString("stat").equals("success") && json.optString("order_stat").equals("1")
                    && !hasErrorMsg) {
                code = PayResult.result_success;
                eMsg = getCodeMsg(code);
            } else if (hasErrorMsg && StringUtils.hasKeyword(url, "card-99")) {
                // An error URL that also contains card-99 is reported as still processing, with
                // the delay flag forced on.
                code = PayResult.result_on_process;
                eMsg = getCodeMsg(code);
                isDelayCb = true;
            } else if (hasErrorMsg) {
                code = PayResult.result_failed_pay_online;
                // 优先取 json 中的 msg 文本信息
                if (json.has("msg") && !json.isNull("msg")) {
                    eMsg = json.optString("msg");
                } else {
                    eMsg = getCodeMsg(code);
                }
            }
        }

        // The delay flag becomes the last argument as 1 or 0.
        PayResult result = new PayResult(mId, code, eMsg, mPorder, null, isDelayCb ? 1 : 0);
        onTransactionFinished(result, ResultMode.SHOW);
    }

    /**
     * 点卡处于延时或出错状态时附加提示
     */
    @Override
    public void onTransactionFinished(PayResult result, ResultMode mode) {
        // Only the in-process and online-failure codes get a tip; other results pass through
        // unchanged.
        if (result.getCode() == PayResult.result_on_process) {
            result.setWarmTips(RStringStr("m4399_rec_card_delay_tips"));
        } else if (result.getCode() == PayResult.result_failed_pay_online) {
            result.setWarmTips(RStringStr("m4399_rec_card_error_tips"));
        }

        super.onTransactionFinished(result, mode);
    }
}
