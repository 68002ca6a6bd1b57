/*
 * Pay order for a bank payment. It copies the user, mark, money and subject from another PayOrder
 * and adds the chosen bank, which is set later through setPayBank.
 */
package cn.m4399.recharge.model.order;

/**
 * 类介绍:一卡通充值订单信息
 * 
 */
public class NetBankOrder extends PayOrder {
	private String payBank; // 一卡通所选银行

	/**
	 * The signer is not copied, so sign on this order returns null.
	 */
	public NetBankOrder(PayOrder order) {
		user = order.user;
		mark = order.mark;
		money = order.money;
		subject = order.subject;
	}

	public String getPayBank() {
		return payBank;
	}

	public void setPayBank(String payBank) {
		this.payBank = payBank;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("NetBankOrder: [ ");
		builder.append(super.toString()).append(", ");
		builder.append(payBank).append("]");

		return builder.toString();
	}
}
