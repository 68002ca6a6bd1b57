/*
 * Single-method callback that hands the PayResult back once the SMS wait ends.
 */
package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayResult;

/**
 * 短信支付等待计时结束的回调
 */
public interface OnSmsTimerFinishedListener {
	public void onSmsTimerFinished(PayResult result);
}
