/*
 * Robolectric tests that drive the recharge screen through each pay channel against stubbed
 * servers, using RechargeTestBase helpers to open pay, click views and wait for results. They
 * cover the default channel's SDK result, card checks before a web payment, a web payment whose
 * result is shown, recorded and closed, a bank chosen on a confirm page, and balance checks before
 * an exchange.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.m4399.recharge.control.payimpl.CardPayImpl;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.stubs.PayServerStub;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChannelPayTest extends RechargeTestBase {

    @Test
    public void aliPayReportsTheSdkResultOnScreen() {
        RechargeActivity activity = pay("10");
        click(activity, "goto_pay");
        // The result array is read as success flag, status code, message and order, in that order.
        Object[] result = waitForResult();
        assertEquals(false, result[0]);
        // With no queued stub result, the pay reports 4000 and the screen shows that code's
        // message.
        assertEquals(4000, result[1]);
        assertEquals("系统异常，请稍后再试", text(activity, "result_msg"));

        // Cleared so the next waitForResult returns the second pay's result, not the first.
        results.clear();
        // Queues a 9000 answer for the next PayTask call.
        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        activity = pay("10");
        click(activity, "goto_pay");
        result = waitForResult();
        assertEquals(true, result[0]);
        assertEquals(9000, result[1]);
        // The order id must match the one the pay server stub last created. "67" is the default
        // channel's id.
        assertEquals(PayServerStub.lastOrder().id, ((RechargeOrder) result[3]).getOrderId());
        assertEquals("67", ((RechargeOrder) result[3]).getPayChannel());
    }

    @Test
    public void cardChecksSerialThenPaysInWebPage() {
        RechargeActivity activity = pay("50");
        // Index 4 opens the card channel with its serial and password fields.
        channel(activity, 4);
        ((EditText) view(activity, "serial")).setText("123");
        ((EditText) view(activity, "passwd")).setText("1234567890123456");
        click(activity, "goto_pay");
        // A 3-digit serial fails the length rule, so only a toast appears and no order is placed.
        assertEquals("神州行卡号应为 16 位，密码应为 16 位，请检查卡号", ShadowToast.getTextOfLatestToast());

        ((EditText) view(activity, "serial")).setText("1234567890123456");
        click(activity, "goto_pay");
        // Waits for both the 50 order on the stub and the PayWebDialog, since the order and the
        // dialog arrive asynchronously.
        waitFor(() -> PayServerStub.lastOrder() != null && "50".equals(PayServerStub.lastOrder().money)
                && activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        followPayPage(activity);
        Object[] result = waitForResult();
        // The stub never marked this order paid, so the card result is 7001 with a tip to recheck
        // the card details.
        assertEquals(7001, result[1]);
        assertEquals("请确认卡号、密码与面额无误后重试", text(activity, "result_tips"));

        // 面额不在该卡的列表中：不下单（无网络时下单会提示无网络）
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A clone, so changing the money leaves the shared order untouched.
        PayOrder order = PayOrder.getOrder().clone();
        order.setMoney("25");
        new CardPayImpl(activity, 72).transactor(new CardOrder(order, "1234567890123456", "1234567890123456"), activity);
        assertEquals("充值金额须在 10,20,30,50,100,300,500 元之内", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenPayResultIsShownRecordedAndClosed() {
        RechargeActivity activity = pay("10");
        // Index 2 is a channel that pays in a web page.
        channel(activity, 2);
        click(activity, "goto_pay");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        // Marked paid before the result page is followed, so the result comes back as 9000.
        PayServerStub.markPaid(PayServerStub.lastOrder().id);
        followPayPage(activity);
        Object[] result = waitForResult();

        assertEquals(true, result[0]);
        assertEquals(9000, result[1]);
        assertEquals("订单支付成功", text(activity, "result_msg"));
        assertEquals("订单号：" + PayServerStub.lastOrder().id, text(activity, "result_order"));
        // PayRecord keeps the last channel type, 69, and one completed pay. PayFlowTest shows
        // these steer the next default channel.
        assertEquals(69, PayRecord.getPayType());
        assertEquals(1, PayRecord.getPayTimes());
        click(activity, "result_close");
        assertTrue(activity.isFinishing());
        // Closing the result page must not report a second result.
        assertEquals(1, results.size());
    }

    @Test
    public void netBankPaysWithTheChosenBank() {
        RechargeActivity activity = pay("100");
        channel(activity, 3);
        // This channel's button reads "下一步" and leads to a confirm page instead of paying at once.
        assertEquals("下一步", text(activity, "goto_pay"));
        click(activity, "goto_pay");
        assertEquals("充值金额：100 元", text(activity, "cfm_money"));
        ((RadioGroup) view(activity, "banks")).check(2);
        click(activity, "cfm_pay");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        assertEquals("CCB", PayServerStub.lastOrder().bank);
        PayServerStub.markPaid(PayServerStub.lastOrder().id);
        followPayPage(activity);
        assertEquals(9000, waitForResult()[1]);
    }

    @Test
    public void youbiShowsBalanceChecksItAndExchanges() {
        // Gives the test user a balance of 50.
        PayServerStub.setBalance("10001", 50);
        // Excess support lets the amount field be edited.
        settings().setSupportExcess(true).create();
        RechargeActivity activity = pay("10");
        channel(activity, 1);
        waitFor(() -> "游币余额：50游币".equals(text(activity, "inquiry_bar")));

        ((EditText) view(activity, "money")).setText("60");
        click(activity, "goto_pay");
        // 60 exceeds the balance of 50, so the exchange is refused with a toast before any order.
        assertEquals("游币余额不足", ShadowToast.getTextOfLatestToast());

        ((EditText) view(activity, "money")).setText("10");
        click(activity, "goto_pay");
        Object[] result = waitForResult();
        assertEquals(9000, result[1]);
        assertEquals("10", ((RechargeOrder) result[3]).getJe());
        // Reset so later tests start from a zero balance.
        PayServerStub.setBalance("10001", 0);
    }

    /**
     * Clicks the channel at the given index and idles the main looper so its page is shown before
     * the test reads views.
     */
    private static void channel(RechargeActivity activity, int index) {
        ((ViewGroup) view(activity, "channels")).getChildAt(index).performClick();
        idle();
    }
}
