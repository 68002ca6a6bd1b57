/*
 * Console games do no account work before recharge beyond resetting the Youbi balance cached in
 * YoubiImpl.
 */
package cn.m4399.recharge.control.payflow.prepay;

import android.content.Context;

import cn.m4399.recharge.control.payimpl.YoubiImpl;

public class ConsolePretreater implements Pretreater {

	/**
	 * 控制台游戏没有游币账户，只清除缓存的游币余额
	 */
	@Override
	public void preprocess(Context context) {
		YoubiImpl.clearYbBalance();
	}
}
