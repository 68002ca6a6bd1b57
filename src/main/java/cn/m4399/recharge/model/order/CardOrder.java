/*
 * Pay order for a prepaid card payment. It copies the user, mark, money and subject from an
 * existing PayOrder and adds the card serial and password, which toString appends after the base
 * order's text.
 */
package cn.m4399.recharge.model.order;

/**
 * 类介绍:移动神州行充值订单信息
 * 
 */
public class CardOrder extends PayOrder {
	private String cardSerial; // 移动神州行充值卡序列号
	private String cardPsword; // 移动神州行充值卡密码

	/**
	 * The signer is not copied and the implicit base constructor leaves it null, so sign on this
	 * order returns null.
	 */
	public CardOrder(PayOrder order, String serial, String psword) {
		user = order.user;
		mark = order.mark;
		money = order.money;
		subject = order.subject;
		cardSerial = serial;
		cardPsword = psword;
	}

	public String getCardSerial() {
		return cardSerial;
	}

	public void setCardSerial(String cardSerial) {
		this.cardSerial = cardSerial;
	}

	public String getCardPsword() {
		return cardPsword;
	}

	public void setCardPassword(String cardPassword) {
		this.cardPsword = cardPassword;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("CardOrder: [ ");
		builder.append(super.toString()).append(", ");
		builder.append(cardSerial).append(", ");
		builder.append(cardPsword).append("]");

		return builder.toString();
	}
}
