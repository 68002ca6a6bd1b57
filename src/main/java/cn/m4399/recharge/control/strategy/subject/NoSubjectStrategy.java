/*
 * Builds an order subject from the amount and the game currency in RechargeSettings.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 游戏没有提供主题：以兑换的游戏币数量作为主题.
 * 
 */
public class NoSubjectStrategy implements SubjectAssembler.SubjectStrategy {

	@Override
	public String assembleSubject(String sum) {
		PayCurrency currency = RechargeSettings.getSettings().getGameCurrency();
		// Integer product followed directly by the name. Example: sum "6", rate 10 and name "gold"
		// give "60gold". An unparsable sum uses str2Int's default 0.
		return StringUtils.str2Int(sum, 0) * currency.getRate() + currency.getName();
	}

}
