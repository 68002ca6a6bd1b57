/*
 * Checks a recharge amount against a range string of the form "min-max" and returns false, after a
 * toast shown for 1000 ms, when the amount is refused. checkInputSum takes the raw input and a
 * range passed in by the caller. checkOrder looks up the pay type by id and uses that pay type's
 * sdkAllowMoney range instead.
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
 * 正常流程，检测输入，除了检测单笔的限制之外，不做其他限制。 该检测不依赖网络。
 * 
 */
public class LinearInputChecker implements InputChecker {

	@Override
	public boolean checkInputSum(Context context, String allowMoney,
			String sumMoney) {
		// 0 开头的金额无法使用
		if (sumMoney.charAt(0) == '0') {
			// An amount that starts with '0', such as "050", is refused here, before the range is
			// read.
			FtnnToast.showToast(context, FtnnRes
					.RStringStr("m4399_rec_amount_illegal"), 1000);
			return false;
		} else {
			// The range must contain '-'. For example, "10-500" gives min 10 and max 500, so an
			// input of "600" is refused and the toast shows "10-500".
			String[] minMax = allowMoney.split("-");
			long min = StringUtils.str2Long(minMax[0], 0l), max = StringUtils
					.str2Long(minMax[1], 0l);
			long sum = StringUtils.str2Long(sumMoney, 0l);
			if (sum < min || sum > max) {
				String msg = String.format(FtnnRes
						.RStringStr("m4399_rec_amount_exceed"), allowMoney);
				FtnnToast.showToast(context, msg, 1000);
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean checkOrder(Context context, PayOrder order, int payId) {
		PayType payType = PayTypeVector.getPayType(payId);
		// An unknown payId is refused without showing any toast.
		if (null == payType) {
			return false;
		}
		long sum = StringUtils.str2Long(order.getMoney(), 0l);
		String[] result = payType.payField.sdkAllowMoney.split("-");
		long min = StringUtils.str2Long(result[0], 0l);
		long max = StringUtils.str2Long(result[1], 0l);
		String msg = String.format(FtnnRes.RStringStr("m4399_rec_amount_exceed"),
				payType.payField.sdkAllowMoney);

		// A sum of zero or less is refused even when the range's minimum would allow it.
		if (sum <= 0 || sum < min || sum > max) {
			FtnnToast.showToast(context, msg, 1000);
			return false;
		}

		return true;
	}
}
