/*
 * Order status codes with their numeric values, plus checks for whether a state is final and
 * whether it counts as a success.
 */
package cn.m4399.recharge.model;

/**
 * 订单的状态码
 * 
 */
public enum OrderState {
	
	PAY_SUCCESS(1),			//在线支付成功
	CONSUME_SUCCESS(2),		//主机消费成功
	EXPIRED(3),				//订单过期
	PROCESSING(4),			//订单处理中
	INQUIRY_FAIELD(5),		//订单查询失败
	PAY_FAILED(6),			//支付失败
	PAY_FAIELD(7),			//主机支付失败
	SIGN_INVALID(8),		//签名验证失败
	
	UNKNOWN(10);
	
	private int value = 0;
	
	private OrderState(int value) {
		this.value = value;
	}
	
	/**
	 * Converts an int through the switch below. Any value the switch does not list, such as 6
	 * through 9, gives UNKNOWN.
	 */
	public static OrderState valueOf(int value) {
		switch (value) {
        case 1:
            return PAY_SUCCESS;
        case 2:
            return EXPIRED;
        case 3:
            return PROCESSING;
        case 4:
            return PAY_FAILED;
        case 5:
            return SIGN_INVALID;
        case 10:
            return UNKNOWN;
        default:
            return UNKNOWN;
        }
	}
	
	/**
	 * 订单是否终止.
	 * 终止的状态值：1，2，3，5，6，7（成功、过期与失败；处理中等状态仍需查询）
	 * @return 订单是否终止
	 */
	public boolean terminative() {
		// PROCESSING, SIGN_INVALID and UNKNOWN are not final, so an order in one of these states
		// is still open.
		if (value == PAY_SUCCESS.value 
				|| value == CONSUME_SUCCESS.value
				|| value == EXPIRED.value
				|| value == INQUIRY_FAIELD.value
				|| value == PAY_FAILED.value
				|| value == PAY_FAIELD.value) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 订单是否成功.
	 * 成功的状态：成功获得商品
	 * @return 订单是否成功
	 */
	public boolean success() {
		// Only PAY_SUCCESS counts as a success. CONSUME_SUCCESS is final but returns false here.
		if (value == PAY_SUCCESS.value) {
			return true;
		}
		
		return false;
	}
	
	public int value() {
		return value;
	}

}
