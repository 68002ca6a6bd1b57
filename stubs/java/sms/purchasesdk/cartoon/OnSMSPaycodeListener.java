/*
 * Stand-in for China Mobile's SMS billing SDK listener (a billing service, not rebuilt here).
 */
package sms.purchasesdk.cartoon;

import java.util.HashMap;

public interface OnSMSPaycodeListener {
    void onBillingFinish(int code, HashMap result);
}
