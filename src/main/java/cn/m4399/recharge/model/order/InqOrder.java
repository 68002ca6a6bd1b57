package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * This encapsulate {@link RechargeOrder RechargeOrder} object, in order to
 * enhance the behavior of objects. such as auto increase the counter and
 * judge whether is timeout on Inquiring.
 * 
 */
public class InqOrder {
	/**
	 * toLimit turns true only once count exceeds this. A fresh order reaches that on its 481st
	 * increment.
	 */
	private final static int MAX_INQUIRY_TIMES = 480; // Max time of inquiry
														// order result
	private RechargeOrder rorder;
	private int count;
	
    /**
     * n is the starting count. The one-argument form starts at 0.
     */
    public InqOrder(RechargeOrder o, int n) {
        rorder = o;
        count = n;
    }
    
    public InqOrder(RechargeOrder o) {
        this(o, 0);
    }

	public final RechargeOrder getRorder() {
		return rorder;
	}

	public final String getPayChannel() {
		return rorder.getPayChannel();
	}

	public final String getOrderId() {
		return rorder.getOrderId();
	}

	public final String getJe() {
		return rorder.getJe();
	}

	public final String getGoods() {
		return rorder.getGoods();
	}

	public int getCount() {
		return count;
	}

	/**
	 * Counter increase 1
	 */
	public void autoIncrease() {
		count++;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The test is strictly greater, so a count of exactly 480 is still within the limit.
	 */
	public boolean toLimit() {
		if (count > MAX_INQUIRY_TIMES)
			return true;
		return false;
	}
}
