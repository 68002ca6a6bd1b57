/*
 * Signer for the normal online flow. sign(payId, order) joins game union, pay id, money, mark,
 * uid, URL-encoded user name and token, then Base64-encodes the result and takes part of its MD5
 * string.
 */
package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.PayOrder;
import org.apache.commons.codec.binary.Base64;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 正常流程的安全算法.
 * 
 */
public class OnlinePaySigner implements PaySigner {

	private static final String TAG = OnlinePaySigner.class.getSimpleName();

	@Override
	public String sign(String[] data) {
		return null;
	}

	@Override
	public String sign(String payId, PayOrder order) {
		String game = RechargeSettings.getSettings().getGameUnion();
		String uname = order.getUname();
		
		// If the UTF-8 encoding throws, uname keeps the raw name read just above, so the signature
		// is still built.
		try {
			uname = URLEncoder.encode(order.getUname(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			FtnnLog.w(TAG, e.getMessage());
		}

		// 正常流程的md5
		StringBuffer buff = new StringBuffer();
		buff.append(game).append(payId).append(order.getMoney()).append(order.getMark())
				.append(order.getUid()).append(uname).append(order.getToken());
		// getBytes() uses the platform's default charset, so non-ASCII fields depend on the
		// device's encoding.
		String plain = Base64.encodeBase64String(buff.toString().getBytes());

		String origin = StringUtils.strToMd5(plain);

		// Keeps 16 characters, indices 8 through 23, so the MD5 string must be at least 24
		// characters long.
		return origin.substring(8, 24);
	}

	@Override
	public boolean validate(String[] orderInfo, String pubKey) {
		return true;
	}

	@Override
	public String generateMark(String game, String serveCode) {
		return null;
	}

}
