/*
 * Builds the order subject when excess payment is allowed. It takes the game's subject and, if the
 * chosen sum is larger than the order's money, appends the surplus converted into game currency.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 增量支付流程.
 * 
 */

public class HasSubjectStrategy implements SubjectAssembler.SubjectStrategy {

	protected static final String TAG = HasSubjectStrategy.class.getSimpleName();

	@Override
	public String assembleSubject(String sum) {
		int sdkCount = StringUtils.str2Int(sum, 0);
		String gameSumStr = PayOrder.getOrder().getMoney();
		int gameSum = StringUtils.str2Int(gameSumStr, 0);
		PayCurrency currency = RechargeSettings.getSettings().getGameCurrency();

		String ret = PayOrder.getOrder().getSubject();
		// Example: order money 10, sum "15", rate 10 and currency name "coins" append "+50coins".
		// Nothing is appended when the sum is equal or smaller.
		if (gameSum < sdkCount) {
			ret += "+" + (sdkCount - gameSum) * currency.getRate()
					+ currency.getName();
		}

		return ret;
	}

}
