/*
 * Declares two boolean checks: one on a typed sum against an allowed-money string, and one on an
 * order against a channel id.
 */
package cn.m4399.recharge.control.strategy.checkinput;

import android.content.Context;

import cn.m4399.recharge.model.order.PayOrder;

/**
 * 输入金额与订单的校验策略
 */
public interface InputChecker {

	boolean checkInputSum(Context context, String allowMoney, String sumMoney);

	boolean checkOrder(Context context, PayOrder order, int payId);
}
