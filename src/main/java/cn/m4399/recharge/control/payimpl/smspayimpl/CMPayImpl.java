/*
 * Pays by SMS through the SMSPaycode library. Once the server has placed an order, its JSON reply
 * supplies the app id, key and pay code used to start the SMS billing, and the library reports
 * back through onBillingFinish. A nested creator lets the PayImpl factory build instances. A
 * result code of 1001 with a non-null result map leads to a timed inquiry of the order state, and
 * every other code ends the transaction with a failure result shown to the user.
 */
package cn.m4399.recharge.control.payimpl.smspayimpl;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.abs.AbsSmsPayImpl;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

import sms.purchasesdk.cartoon.OnSMSPaycodeListener;
import sms.purchasesdk.cartoon.SMSPaycode;

public class CMPayImpl extends AbsSmsPayImpl implements OnSMSPaycodeListener {
    protected static final String TAG = "CMPayImpl";

    public static class CMPayImplCreator implements PayImpl.PayImplCreator {
        /*
         * (non-Javadoc)
         * @see cn.m4399.recharge.control.payimpl.abs.PayImpl.PayImplCreator#
         * create(android.support.v4.app.FragmentActivity, int)
         */
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new CMPayImpl(fragActivity, id);
        }
    }

    /**
     * 支付初始化
     *
     * @param fragActivity 上下文
     */
    public CMPayImpl(FragmentActivity fragActivity, int id) {
        super(fragActivity, id);
    }

    /* (non-Javadoc)
     * @see cn.m4399.recharge.control.payimpl.abs.AbsSmsPayImpl#onPlaceOrderSuccess(org.json.JSONObject)
     */
    @Override
    protected void onPlaceOrderSuccess(JSONObject json) {

        FtnnLog.v(TAG, "onPlaceOrderSuccess: " + json);

        try {
            mSMSPayCode = SMSPaycode.getInstance();
            mSMSPayCode.setAppInfo(json.optString("appid"), json.optString("appkey"));
            // The order id passed to smsOrder is characters 2 to 17 of the order field, so an
            // order string shorter than 18 characters, including the default "0", throws
            // StringIndexOutOfBoundsException, which the catch turns into a toast.
            mSMSPayCode.smsOrder(mFragActivity, json.optString("paycode"), this,
                    json.optString("order", "0").substring(2, 18));
        } catch (Exception e) {
            e.printStackTrace();
            String eMsg = FtnnRes.RStringStr("m4399_rec_sms_yidong_smsorder_error") + ": " + e.getMessage();
            Toast.makeText(mFragActivity, eMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the library instance set in onPlaceOrderSuccess; it stays null until an order has been
     * placed.
     */
    public SMSPaycode mSMSPayCode;

    /*
     * (non-Javadoc)
     * @see sms.purchasesdk.cartoon.OnSMSPaycodeListener#onBillingFinish(int,
     * java.util.HashMap)
     */
    public void onBillingFinish(int resultCode, HashMap billingResult) {

        FtnnLog.v(TAG, "Billing finish: {code: " + resultCode + ", billingResult: "
                + billingResult + "}");

        switch(resultCode) {
            case 1001: // 计费成功, 不一定成功.确认一下
                if (billingResult != null) {
                    FtnnLog.d(TAG, SMSPaycode.getDescription(resultCode) + ", " + billingResult);
                    inquiryInTimer();
                }
                break;
            default: // 计费失败
                // The failure result carries the library's reason text for the code and the pay
                // type's unknownError field.
                PayResult result = new PayResult(mId, resultCode, SMSPaycode.getReason(resultCode), mPorder,
                    mPayType.payField.unknownError, 1);
                onTransactionFinished(result, PayImpl.ResultMode.SHOW);
                break;
        }
    }
}
