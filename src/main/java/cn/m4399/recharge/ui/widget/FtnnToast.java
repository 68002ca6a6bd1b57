/*
 * Shows a toast whose length is picked from a duration in milliseconds. Above 2000 it is long, so
 * 2000 gives a short toast and 2001 a long one.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示，时长超过 2 秒时使用长提示
 */
public class FtnnToast {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}
}
