/*
 * Tests the recharge screen's rules: which channels show for an amount with and without excess
 * support, the card channel's subtypes and fields, amount checks that refuse with toasts, a
 * maintenance notice dialog, and a cancel result when leaving before any result.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeScreenTest extends RechargeTestBase {

    @Test
    public void channelsFollowTheAmountAndTheExcessRule() {
        // Without excess support, the visible channels depend on the amount: 5000 shows one set of
        // three and 5 another.
        assertEquals(Arrays.asList("支付宝", "游币兑换", "网银"), texts(pay("5000"), "channels"));
        assertEquals(Arrays.asList("支付宝", "游币兑换", "财付通"), texts(pay("5"), "channels"));

        // With excess support, all five channels show and the amount stays editable.
        settings().setSupportExcess(true).create();
        RechargeActivity activity = pay("5");
        assertEquals(Arrays.asList("支付宝", "游币兑换", "财付通", "网银", "充值卡"), texts(activity, "channels"));
        assertTrue(view(activity, "money").isEnabled());
    }

    @Test
    public void cardChannelShowsItsSubtypesAndCardFields() {
        RechargeActivity activity = pay("50");
        ((android.view.ViewGroup) view(activity, "channels")).getChildAt(4).performClick();
        idle();
        assertEquals(Arrays.asList("神州行", "联通卡", "电信卡", "骏网卡", "盛大卡"), texts(activity, "subtypes"));
        assertEquals(View.VISIBLE, view(activity, "serial").getVisibility());
        assertEquals(View.GONE, view(activity, "inquiry_bar").getVisibility());
        // The card channel locks the amount field and hides the balance bar.
        assertFalse(view(activity, "money").isEnabled());
    }

    @Test
    public void amountChecksRefuseWithToasts() {
        settings().setSupportExcess(true).create();
        RechargeActivity activity = pay("10");
        EditText money = (EditText) view(activity, "money");

        money.setText("");
        click(activity, "goto_pay");
        // An empty amount is refused first.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        money.setText("09");
        click(activity, "goto_pay");
        // "09" is refused for its leading zero before any range check.
        assertEquals("金额不能以 0 开头", ShadowToast.getTextOfLatestToast());

        money.setText("6000");
        click(activity, "goto_pay");
        // 6000 is outside the 1-5000 range.
        assertEquals("充值金额须在 1-5000 元之内", ShadowToast.getTextOfLatestToast());

        ((android.view.ViewGroup) view(activity, "channels")).getChildAt(4).performClick();
        idle();
        ((EditText) view(activity, "money")).setText("40");
        click(activity, "goto_pay");
        // 40 is not one of the card values listed in the toast, so it is refused.
        assertEquals("充值金额须在 10,20,30,50,100,300,500 元之内", ShadowToast.getTextOfLatestToast());
        // None of the refusals reports a pay result.
        assertTrue(results.isEmpty());
    }

    @Test
    public void channelInMaintenanceShowsItsNotice() {
        RechargeActivity activity = pay("50");
        ((android.view.ViewGroup) view(activity, "channels")).getChildAt(4).performClick();
        idle();
        ((android.view.ViewGroup) view(activity, "subtypes")).getChildAt(3).performClick();
        click(activity, "goto_pay");
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("该充值渠道正在维护", dialog.getTitle().toString());
        assertEquals("骏网卡充值正在维护", dialog.getMessage().toString());
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    @Test
    public void leavingBeforeResultReportsCancel() {
        RechargeActivity activity = pay("10");
        // Leaving before any result reports a user cancel that still carries the order's amount.
        activity.onBackPressed();
        Object[] result = waitForResult();
        assertEquals(false, result[0]);
        assertEquals(PayResult.result_user_canclled, result[1]);
        assertEquals("用户中途取消", result[2]);
        assertEquals("10", ((RechargeOrder) result[3]).getJe());
        assertTrue(activity.isFinishing());
    }
}
