/*
 * Signer for the console flow, in which each method hands its work to a native routine in
 * SignUtils. The order signature encodes pay id, game union, mark, money and uid, in that order.
 */
package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 主机签名器.
 * 
 */
public class ConsolePaySigner implements PaySigner {

	private static final String TAG = ConsolePaySigner.class.getSimpleName();

	@Override
	public String sign(String payId, PayOrder order) {
		String game = RechargeSettings.getSettings().getGameUnion();

		FtnnLog.v(TAG, payId + ", " + game + ", " + order);

		String uid = order.getUid();
		// A uid that StringUtils reports as empty is passed as "", so that slot holds a plain
		// string.
		if (StringUtils.isEmpty(uid)) {
			uid = "";
		}

		// payId is already a String, so String.valueOf returns it as it is, or "null" when it is
		// null.
		String orderSign = SignUtils.nativeEncode(new String[] { String.valueOf(payId), game, order.getMark(),
				order.getMoney(), uid });

		SignUtils
				.nativeDecode("m60MJuJSlj0V/9p2BBFzBlaFJ/ktpeyfoAAmuahufsgbVKZUgCWi4AUVR08UdRuN");
		SignUtils.nativeEncode(new String[] { "2014103117315177423007",
				"ec584c297f1699d1", "1" });
		
		// Only orderSign is returned to the caller.
		return orderSign;

	}

	@Override
	public String sign(String[] data) {
		return SignUtils.nativeEncode(data);
	}

	@Override
	public boolean validate(String[] orderInfo, String pubKey) {
		return SignUtils.nativeValidate(orderInfo, pubKey);
	}

	@Override
	public String generateMark(String game, String serveCode) {
		return SignUtils.nativeGetMark(new String[] { game, serveCode });
	}

}
