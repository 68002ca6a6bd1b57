package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;

import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.util.Arrays;

import org.junit.Test;

public class PayFlowTest extends RechargeTestBase {

    @Test
    public void payOpensRechargeScreenOnDefaultChannel() {
        RechargeActivity activity = pay("10");

        assertEquals("充值账号：玩家1", text(activity, "identity"));
        assertEquals(Arrays.asList("支付宝", "游币兑换", "财付通", "网银", "充值卡"), texts(activity, "channels"));
        assertEquals(67, activity.getIntent().getIntExtra("dId", 0));
        assertEquals("10", text(activity, "money"));
    }
}
