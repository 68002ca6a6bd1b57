/*
 * Checks amounts against a channel's allowed-money string. A typed sum is rejected first if it
 * starts with zero; typed sums and whole orders then go through StringUtils.match against the
 * allowed string. Every rejection shows a one-second toast.
 */
package cn.m4399.recharge.control.strategy.checkinput;

import android.content.Context;

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 允许金额为列表的通道（如 "10,20,50"，其中可含区间），金额须命中其中一项。
 */
public class SeriesInputChecker implements InputChecker {

	/**
	 * charAt(0) throws on an empty string, so callers must reject empty input before calling this.
	 */
	@Override
	public boolean checkInputSum(Context context, String allowMoney,
			String sumMoney) {
		// 0 开头的金额无法使用
		if (sumMoney.charAt(0) == '0') {
			FtnnToast.showToast(context, FtnnRes
					.RStringStr("m4399_rec_amount_illegal"), 1000);
			return false;
		}
		return checkMatch(context, allowMoney, sumMoney);
	}

	@Override
	public boolean checkOrder(Context context, PayOrder order, int payId) {
		PayType payType = PayTypeVector.getPayType(payId);
		// An id with no loaded PayType fails without any toast, unlike the amount checks.
		if (null == payType) {
			return false;
		}
		return checkMatch(context, payType.payField.sdkAllowMoney, order.getMoney());
	}

	private boolean checkMatch(Context context, String allowMoney, String sumMoney) {
		if (!StringUtils.match(sumMoney, allowMoney)) {
			// The format string receives allowMoney itself, so the user sees the raw allowed list,
			// such as "10,20,50".
			String msg = String.format(FtnnRes.RStringStr("m4399_rec_amount_exceed"), allowMoney);
			FtnnToast.showToast(context, msg, 1000);
			return false;
		}
		return true;
	}
}
