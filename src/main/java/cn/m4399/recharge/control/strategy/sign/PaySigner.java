package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.PayOrder;

/**
 * 签名器策略接口.
 * 
 */
public interface PaySigner {

	/**
	 * 对提供的字符数组签名
	 * 
	 * @param data
	 *            字符数组
	 * @return 签名后的字符串
	 */
	String sign(String[] data);

	/**
	 * 依据订单信息生成订单数据签名
	 * 
	 * @param payId
	 *            支付方式id
	 * @param order
	 *            订单数据
	 * @return 签名串
	 */
	String sign(String payId, PayOrder order);

	/**
	 * 验证订单签名
	 * 
	 * @param data
	 *            订单内容的数据
	 * @param key
	 *            用来验证的串
	 * @return 解析成功或者验证成功标志
	 */
	boolean validate(String[] data, String key);

	/**
	 * 主机支付模式下，生成MARK
	 * 
	 * @param game
	 *            游戏唯一标识
	 * @param serveCode
	 *            服务器唯一标识
	 * @return 生成的mark
	 */
	String generateMark(String game, String serveCode);

}
