/*
 * Plain value holder for one recharge order handed to the pay listener. The no-argument
 * constructor fills every field with a bracketed placeholder label rather than null, and toString
 * joins the four values in field order.
 */
package cn.m4399.recharge;

/**
 * 充值订单。记录了支付渠道(payChannel)、订单号(orderId)、金额(je)以及商品(goods)
 */
public final class RechargeOrder {
	/**
	 * Protected while the other fields are private, so same-package code can write it directly as
	 * well as through setPayChannel; the order id alone has no setter.
	 */
	protected String mPayChannel = "(payChannel)";
	private String mOrderId = "(orderId)";
	private String mJe = "(money)";
	private String mGoods = "(goods)";

	public RechargeOrder() {
	}

	public RechargeOrder(String payChannel, String orderId, String je,
			String goods) {
		mPayChannel = payChannel;
		mOrderId = orderId;
		mJe = je;
		mGoods = goods;
	}

	public String getPayChannel() {
		return mPayChannel;
	}

	public void setPayChannel(String payChannel) {
		mPayChannel = payChannel;
	}

	/**
	 * 订单号
	 */
	public final String getOrderId() {
		return mOrderId;
	}

	/**
	 * 购买金额
	 */
	public final String getJe() {
		return mJe;
	}

	public void setJe(String je) {
		this.mJe = je;
	}

	/**
	 * 购买的商品
	 */
	public final String getGoods() {
		return mGoods;
	}

	public void setGoods(String goods) {
		mGoods = goods;
	}

	@Override
	public String toString() {
		return "RechargeOrder: [" + mPayChannel + ", " + mOrderId + ", " + mJe
				+ ", " + mGoods + "]";
	}
}
