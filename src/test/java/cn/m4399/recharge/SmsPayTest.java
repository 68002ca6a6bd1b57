package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.m4399.recharge.stubs.PayServerStub;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import sms.purchasesdk.cartoon.SMSPaycode;

public class SmsPayTest extends RechargeTestBase {

    @Test
    public void smsIsSentThenConfirmedDuringTheWait() {
        RechargeActivity activity = confirmSms("46001", "10");
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("106680", sms.getDestinationAddress());
        assertEquals("CZ" + PayServerStub.lastOrder().id, sms.getText());

        host.getApplicationContext().sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null,
                Activity.RESULT_OK, null, null);
        waitFor(() -> shown(activity) instanceof SmsTimerFragment);
        PayServerStub.markPaid(PayServerStub.lastOrder().id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Object[] result = waitForResult();
        assertEquals(9000, result[1]);
        assertEquals("80", ((RechargeOrder) result[3]).getPayChannel());
    }

    @Test
    public void chinaMobileBillingReportsFailureOrWaitsForTheResult() {
        RechargeActivity activity = confirmSms("46000", "10");
        Object[] result = waitForResult();
        assertEquals(Arrays.asList(false, 1002, "计费失败，话费未扣除（1002）"), Arrays.asList(result).subList(0, 3));
        assertEquals("短信结果未知，请稍后查看到账情况", text(activity, "result_tips"));

        results.clear();
        SMSPaycode.setNextCode(1001);
        RechargeActivity waiting = confirmSms("46000", "10");
        waitFor(() -> shown(waiting) instanceof SmsTimerFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(9002, waitForResult()[1]);
        assertEquals("订单已经提交，请稍后查看到账情况", text(waiting, "result_msg"));
    }

    /** Pays on the SMS channel of the SIM's operator, through its confirmation. */
    private RechargeActivity confirmSms(String operator, String je) {
        TelephonyManager tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(operator + "1234567890");
        RechargeActivity activity = pay(je);
        ((ViewGroup) view(activity, "channels")).getChildAt(5).performClick();
        idle();
        click(activity, "goto_pay");
        assertEquals("充值金额：" + je + " 元", text(activity, "cfm_money"));
        click(activity, "cfm_pay");
        return activity;
    }

    private static Fragment shown(RechargeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(FtnnRes.RId("fragment_container"));
    }
}
