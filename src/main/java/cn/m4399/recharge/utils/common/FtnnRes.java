/*
 * Looks up resource ids by name and type in the app context's own package, so resources are found
 * without generated R constants. PayContext must hold the app context before any lookup.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.provider.PayContext;

/**
 * 按名称查找 SDK 的资源
 */
public class FtnnRes {

	public static int R(String name, String type) {
		Context context = PayContext.getAppContext();
		// getIdentifier returns 0 when no such resource exists. RStringStr then fails inside
		// getString with a NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int RString(String name) {
		return R(name, "string");
	}

	public static String RStringStr(String name) {
		return PayContext.getAppContext().getString(RString(name));
	}

	public static int RId(String name) {
		return R(name, "id");
	}

	public static int RDrawable(String name) {
		return R(name, "drawable");
	}

	public static int RLayout(String name) {
		return R(name, "layout");
	}
}
