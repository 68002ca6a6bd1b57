/*
 * Records the outcome of a recharge: the RechargeOrder, a success flag, a mark and the time the
 * object was built, which getPayTime returns.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * 充值通知订单，记录充值结果、时间与标识。
 * 
 */
public class NtfOrder {
    private RechargeOrder rorder;
    private boolean success;
    private long time;
    private String mark;

    public NtfOrder(RechargeOrder rorder, String mark, boolean succ) {
        this.rorder = rorder;
        success = succ;
        // This is epoch milliseconds taken in the constructor, so it reflects when this object was
        // created.
        time = System.currentTimeMillis();
        this.mark = mark;
    }

    public boolean success() {
        return success;
    }

    public RechargeOrder getRorder() {
        return rorder;
    }

    public long getPayTime() {
        return time;
    }
    
    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
    
    @Override
    public String toString() {
        // toString leaves out the success flag.
        StringBuilder builder = new StringBuilder("NtfOrder: [");
        builder.append(rorder).append(", ");
        builder.append(time).append(", ");
        builder.append(mark).append("]");

        return builder.toString();
    }
}
