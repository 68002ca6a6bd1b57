/*
 * Tests console-game orders paid through the channel at index 2, which first report 9001 and are
 * then settled through the inquiry queue. A paid order survives dispose and a new RechargeCenter,
 * is delivered as success with a notification, and is acked to the server once. A failed order is
 * delivered and notified as failed. An order queued at its inquiry limit is reported as failed
 * without acking the earlier mark again.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import cn.m4399.recharge.control.inquiry.InqQueue;
import cn.m4399.recharge.model.order.InqOrder;
import cn.m4399.recharge.stubs.PayServerStub;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ConsoleGameTest extends RechargeTestBase {

    @Test
    public void paidConsoleOrderIsQueuedSavedReadBackAndDelivered() {
        PayServerStub.Order order = payConsoleOrder();
        // Disposed before the server marks the order paid, so delivery can only come from the
        // order that was saved and read back by the new center.
        center.dispose();
        PayServerStub.markPaid(order.id);
        new RechargeCenter(host, true, listener);
        waitFor(() -> !delivered.isEmpty());
        assertEquals(true, delivered.get(0)[0]);
        assertEquals(order.id, ((RechargeOrder) delivered.get(0)[1]).getOrderId());

        // One ack for the order's mark shows the delivery was confirmed to the server exactly
        // once.
        waitFor(() -> PayServerStub.ackCount(order.mark) == 1 && !notifications().isEmpty());
        assertEquals("充值成功", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals("您购买的10金币已到账", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void failedConsoleOrderIsNotifiedAsFailed() throws Exception {
        PayServerStub.Order order = payConsoleOrder();
        // Marked failed while the queue is still inquiring, so the next inquiry sees the failure.
        PayServerStub.markFailed(order.id);
        waitFor(() -> !delivered.isEmpty() && !notifications().isEmpty());
        assertEquals(false, delivered.get(0)[0]);
        assertEquals("充值失败", shadowOf(notifications().get(0)).getContentTitle().toString());

        // 查询次数到上限的订单按过期通知，不带上一个订单的 mark
        waitFor(() -> PayServerStub.ackCount(order.mark) == 1);
        // Re-queues the delivered order with a count of 480.
        InqQueue.offerLast(new InqOrder((RechargeOrder) delivered.get(0)[1], 480));
        waitFor(() -> delivered.size() == 2 && notifications().size() == 2);
        assertEquals(false, delivered.get(1)[0]);
        // Gives any extra ack time to reach the stub before checking that the count is still 1.
        Thread.sleep(1000);
        assertEquals(1, PayServerStub.ackCount(order.mark));
    }

    /** A console order paid on TenPay, whose result page the pay server has not confirmed yet. */
    private PayServerStub.Order payConsoleOrder() {
        // Console mode changes the identity line and makes the pay report 9001 instead of waiting
        // for the server.
        settings().setIsConsoleGame(true).create();
        center = new RechargeCenter(host, true, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "c100");
        params.put("je", "10");
        params.put("subject", "10金币");
        center.pay(host, params);
        RechargeActivity activity = openRecharge();
        // The identity line shows the console UID instead of an account name.
        assertEquals("主机用户：UID c100", text(activity, "identity"));

        ((ViewGroup) view(activity, "channels")).getChildAt(2).performClick();
        idle();
        click(activity, "goto_pay");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        PayServerStub.Order order = PayServerStub.lastOrder();
        assertTrue(order.console);
        followPayPage(activity);
        Object[] result = waitForResult();
        assertEquals(true, result[0]);
        // 9001 with "主机消费成功" means the console pay is reported at once. The real outcome arrives
        // later through the queue.
        assertEquals(9001, result[1]);
        assertEquals("主机消费成功", result[2]);
        return order;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
