/*
 * Chooses how the order subject is built, from the current PayOrder and the settings. No subject
 * gives NoSubjectStrategy. A subject with excess support gives HasSubjectStrategy. A subject
 * without excess support gives FixedSubjectStrategy.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 依据游戏提供的订单信息，订单内容，生成的计费点.
 * 
 */

public class SubjectAssembler {

	protected static final String TAG = SubjectAssembler.class.getSimpleName();

	/**
	 * 获取订单内容的处理方案.
	 * 
	 */
	public interface SubjectStrategy {
		/**
		 * sum is the chosen payment amount as a string, and the return value is the subject text
		 * to show.
		 */
		String assembleSubject(String sum);
	}

	/**
	 * 根据订单的信息，获取订单主题的处理方式.
	 * 
	 * @return 订单主题的处理方式
	 */
	public static SubjectStrategy newStrategy() {
		if (hasSubject()) {
			if (RechargeSettings.getSettings().isSupportExcess()) {
				return new HasSubjectStrategy();
			} else {
				return new FixedSubjectStrategy();
			}
		} else {
			return new NoSubjectStrategy();
		}
	}

	/**
	 * 
	 * 判断用户额外的订单信息是否贴了主题，目前只有主题，只判断主题是否为空
	 * 
	 * @return 贴了主题为真
	 */
	private static boolean hasSubject() {
		String subject = PayOrder.getOrder().getSubject();
		return !StringUtils.isEmpty(subject);
	}

}
