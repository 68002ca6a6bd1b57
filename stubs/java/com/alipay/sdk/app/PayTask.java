/*
 * Stand-in for Alipay's client SDK (a billing service, not rebuilt here). It answers unpaid: a
 * failure status that AliPayImpl reports. Only a test's own call to setNextResult sets the next
 * answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String sNextResult;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the answer of the next pay call, in the SDK's form
     * resultStatus={...};memo={...};result={...}.
     */
    public static void setNextResult(String result) {
        sNextResult = result;
    }

    public String pay(String orderInfo) {
        String result = sNextResult != null ? sNextResult
                : "resultStatus={4000};memo={};result={" + orderInfo + "}";
        sNextResult = null;
        return result;
    }
}
