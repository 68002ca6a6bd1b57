/*
 * Holds a game currency's display name and rate, with no setters. NoSubjectStrategy reads both to
 * turn an amount into a subject.
 */
package cn.m4399.recharge.model;

/**
 * 游戏货币：名称与兑换比例（1 元兑换的游戏币数量）
 */
public class PayCurrency {
	private String name;
	private int rate;

	public PayCurrency(String name, int ratio) {
		this.name = name;
		this.rate = ratio;
	}

	public String getName() {
		return name;
	}

	public int getRate() {
		return rate;
	}

	@Override
	public String toString() {
		return "PayCurrency: [" + name + ", " + rate + "]";
	}
}
