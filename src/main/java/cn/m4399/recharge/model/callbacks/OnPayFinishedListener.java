package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.RechargeOrder;

/**
 * 支付结果监听，由接入的游戏实现。
 */
public interface OnPayFinishedListener {
	/**
	 * 支付流程结束时回调
	 */
	public void onPayFinished(boolean success, int resultCode, String description, RechargeOrder order);

	/**
	 * 控制台游戏的订单查询结果，返回游戏是否已经发放商品
	 */
	public boolean notifyDeliverGoods(boolean paidSuccess, RechargeOrder order);
}
