/*
 * Declares one hook that receives a Context; ConsolePretreater is one implementation.
 */
package cn.m4399.recharge.control.payflow.prepay;

import android.content.Context;

/**
 * 开启充值界面之前的准备工作
 */
public interface Pretreater {
	void preprocess(Context context);
}
