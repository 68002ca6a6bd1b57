/*
 * Tenpay channel on WebPayImpl: it maps the console result URL and its JSON to a PayResult with a
 * code, a message and a delay flag fixed at 1, then reports it in SHOW mode. WyPayImpl reuses this
 * parsing.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.abs.WebPayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 结果的处理流程与 CardPayImpl 类似
 */
public class TenPayImpl extends WebPayImpl {

    public static class TenPayImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new TenPayImpl(fragActivity, id);
        }
    }

    public TenPayImpl(FragmentActivity context, int dId) {
        super(context, dId);
    }

    @Override
    protected void parseConsoleResultUrl(String url, JSONObject json) {
        int code = 0;
        String eMsg = "";
        // A msg= anywhere in the URL marks an error and blocks the success branch.
        boolean hasErrorMsg = StringUtils.hasKeyword(url, "msg=");

        if (json == null) {
            code = PayResult.result_failed_pay_online;
            eMsg = getCodeMsg(code);
        } else {
            if (json.optString("stat").equals("success") && json.optString("order_stat").equals("1")
                    && !hasErrorMsg) {
                code = PayResult.result_success;
                eMsg = getCodeMsg(code);
            } else if (hasErrorMsg) {
                // A reply that neither succeeds nor carries msg= matches no branch, so code stays
                // 0 and the message stays empty.
                code = PayResult.result_failed_pay_online;
                // Server text wins over the generic text for the code when the JSON has a non-null
                // msg.
                if (json.has("msg") && !json.isNull("msg")) {
                    eMsg = json.optString("msg");
                } else {
                    eMsg = getCodeMsg(code);
                }
            }
        }

        PayResult result = new PayResult(mId, code, eMsg, mPorder, null, 1);
        onTransactionFinished(result, ResultMode.SHOW);
    }
}
