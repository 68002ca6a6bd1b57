package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * JNI接口.
 * 
 */
public class SignUtils {

	private static final String TAG = SignUtils.class.getSimpleName();

	/**
	 * 加密算法
	 * 
	 * @param str
	 *            字符数组，主机流程是：支付Id，游戏标识，订单号，冲值金额，用户Id
	 * @return 加密串
	 */
	public native static String nativeEncode(String[] str);

	/**
	 * 解密算法
	 * 
	 * @param str
	 *            待解密的串
	 * @return 解密后的字符串
	 */
	public native static String nativeDecode(String str);

	/**
	 * 主机流程产生MARK
	 * 
	 * @param str
	 *            字符串数组，包括【游戏标识，服务器标识】
	 * @return MARK
	 */
	public native static String nativeGetMark(String[] str);

	/**
	 * 验证算法
	 * 
	 * @param data
	 *            订单内容的数据
	 * @param cipher
	 *            订单密文
	 * @return 解析成功或者验证成功标志
	 */
	public native static boolean nativeValidate(String[] data, String cipher);

	static {

		try {
			System.loadLibrary("jni_ftsecurity");
		} catch (Exception e) {
			FtnnLog.e(TAG, "WARNING: Could not load jni_ftsecurity natives");
		}
	}
}
