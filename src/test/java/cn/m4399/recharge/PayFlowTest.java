/*
 * Tests what pay sets up: the PayOrder built from the game's values, the orientation, identity
 * line, channel list, prefilled amount, default channel id and a background balance inquiry. It
 * also tests how the default channel follows PayRecord's last type and pay count.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.stubs.PayServerStub;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.util.Arrays;

import org.junit.Test;

public class PayFlowTest extends RechargeTestBase {

    @Test
    public void payBuildsOrderPreInquiresYoubiAndOpensDefaultChannel() {
        PayServerStub.setBalance("10001", 30);
        settings().setOrientation(RechargeSettings.LANDSCAPE).create();
        RechargeActivity activity = pay("10");

        PayOrder order = PayOrder.getOrder();
        // The order carries the token, name, uid, server, amount and subject passed by the test
        // game.
        assertEquals(Arrays.asList("tk", "玩家1", "10001", "s1", "10", "60元宝"), Arrays.asList(order.getToken(),
                order.getUname(), order.getUid(), order.getServer(), order.getMoney(), order.getSubject()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("充值账号：玩家1", text(activity, "identity"));
        assertEquals(Arrays.asList("支付宝", "游币兑换", "财付通", "网银", "充值卡"), texts(activity, "channels"));
        assertEquals(67, activity.getIntent().getIntExtra("dId", 0));
        assertEquals("10", text(activity, "money"));
        // The balance inquiry finishes after the screen opens, so the test waits for it.
        waitFor(() -> "30".equals(YoubiImpl.getYbBalance()));

        // 传入 null 监听的 pay 沿用已设的监听
        center.pay(host, order("10"), null);
        click(openRecharge(), "goto_pay");
        // 4000 reaches the listener set earlier, which shows a null listener does not clear it.
        assertEquals(4000, waitForResult()[1]);
    }

    @Test
    public void defaultChannelFollowsPayRecord() {
        // Type 69 with no pays falls back to 67, and with one pay it stays 69. Types 68, 80, 75
        // and 999 with one pay all fall back to 67.
        assertEquals(67, deducedAfter(69, 0));
        assertEquals(69, deducedAfter(69, 1));
        assertEquals(67, deducedAfter(68, 1));
        assertEquals(67, deducedAfter(80, 1));
        assertEquals(67, deducedAfter(75, 1)); // 75 在维护
        assertEquals(67, deducedAfter(999, 1));
    }

    private int deducedAfter(int lastType, int times) {
        // Each call resets the game and reloads PayContext so record changes from the previous
        // call do not carry over.
        setUpGame();
        PayContext.getPayContext().load(host);
        // Written before pay reads the record to pick dId.
        PayRecord.setPayType(lastType);
        for (int i = 0; i < times; i++) {
            PayRecord.addPayTimes();
        }
        return pay("10").getIntent().getIntExtra("dId", 0);
    }
}
