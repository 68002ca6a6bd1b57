/*
 * Callback for parsing a payment result URL or for reporting an abnormal web payment with a code
 * and message.
 */
package cn.m4399.recharge.model.callbacks;

public interface PayResulUrlParser {
	public void parseResultUrl(final String resultUrl);

	public void onPayInWebAbnormal(int code, String msg);
}
