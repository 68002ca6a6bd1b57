/*
 * Ignores the sum and returns the subject already on the game's global order, so the subject does
 * not follow a changed amount.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.model.order.PayOrder;

/**
 * 不支持超额支付：使用游戏给定的主题.
 * 
 */
public class FixedSubjectStrategy implements SubjectAssembler.SubjectStrategy {

	@Override
	public String assembleSubject(String sum) {
		return PayOrder.getOrder().getSubject();
	}

}
