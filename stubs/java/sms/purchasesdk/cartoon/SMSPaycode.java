/*
 * Stand-in for China Mobile's SMS billing SDK (a billing service, not rebuilt here). It answers
 * unpaid with a failing code; only a test's own call to setNextCode sets success (1001).
 */
package sms.purchasesdk.cartoon;

import android.content.Context;

import java.util.HashMap;

public class SMSPaycode {
    public static final int BILL_SUCCESS = 1001;
    public static final int BILL_FAILED = 1002;

    private static SMSPaycode sInstance;
    private static int sNextCode = BILL_FAILED;

    private String mAppId;

    public static SMSPaycode getInstance() {
        if (sInstance == null) {
            sInstance = new SMSPaycode();
        }
        return sInstance;
    }

    /**
     * Test hook: the code of the next smsOrder call.
     */
    public static void setNextCode(int code) {
        sNextCode = code;
    }

    public void setAppInfo(String appid, String appkey) {
        mAppId = appid;
    }

    public void smsOrder(Context context, String paycode, OnSMSPaycodeListener listener, String tradeId) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("AppId", mAppId);
        result.put("Paycode", paycode);
        result.put("TradeId", tradeId);
        int code = sNextCode;
        sNextCode = BILL_FAILED;
        listener.onBillingFinish(code, result);
    }

    public static String getDescription(int code) {
        return code == BILL_SUCCESS ? "计费成功" : "计费失败";
    }

    public static String getReason(int code) {
        return code == BILL_SUCCESS ? "计费成功" : "计费失败，话费未扣除（" + code + "）";
    }
}
