/*
 * Builds the system notification that reports an inquired order's outcome. The success flag of the
 * order picks the ticker, title and text resource strings and also the tap action. buildInqNtf
 * assembles these from the private helpers and numbers each notification with a static counter.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.NtfOrder;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class InqNtfBuilder {

	private static int sNtfId = 0;
	private static final String AFTER_SALES_URL = "http://forum.example/after-sales.html";

	public Notification buildInqNtf(Context context, NtfOrder o) {

		// A null or non-Activity context yields null, and InqQueue.notifyPayResult then posts
		// nothing.
		if (context == null || !(context instanceof Activity))
			return null;

		boolean success = o.success();
		int icon = FtnnRes.RDrawable("m4399_rec_small_ftnn_logo");
		// The static counter is pre-incremented, so the first notification gets number 1. InqQueue
		// uses this number as the notification id, so successive calls post separate notifications
		// instead of replacing one another.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setTicker(getTickerText(success))
		.setSmallIcon(icon)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getGameIcon(context)))
		.setContentTitle(getContentTitle(success))
		.setContentText(getContentText(o.getRorder().getGoods(), success)) 
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setNumber(++sNtfId);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, buildNtfIntent(context, success), 0);
        builder.setContentIntent(contentIntent);
        
        return builder.build();
	}

	
	/**
	 * Returns the host package's icon resource id, or 0 when the package lookup fails.
	 */
	private int getGameIcon(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            return appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
	}


	/**
	 * The chosen resource string is used as a format with the game name from RechargeSettings as
	 * its argument.
	 */
	private String getTickerText(boolean success) {
		String gameName = RechargeSettings.getSettings().getGameName();
		String fmter = success ? "m4399_rec_ntf_ticker_text_success" : "m4399_rec_ntf_ticker_text_failed";
		return String.format(getString(fmter), gameName);
	}
	
	private String getContentTitle(boolean success) {
		return success ? getString("m4399_rec_ntf_content_title_success") : getString("m4399_rec_ntf_content_title_failed");
	}
	
	private String getContentText(String goods, boolean success) {
		// Every "+" in the goods text is replaced by the conjunction resource string before it is
		// formatted into the success or failure text.
		String ntfSubject = goods.replace("+", getString("m4399_rec_ntf_content_and"));
		String fmter = success ? "m4399_rec_ntf_content_success_text" : "m4399_rec_ntf_content_failed_text";
		return String.format(getString(fmter), ntfSubject);
	}
	
	/**
	 * On success, tapping launches the host app's launcher entry. On failure, tapping opens the
	 * after-sales page from settings, falling back to the built-in address when that setting is
	 * empty.
	 */
	private Intent buildNtfIntent(Context context, boolean success) {
		Intent intent;
		if (success) {
	        intent = new Intent(Intent.ACTION_MAIN);
	        intent.setPackage(context.getPackageName());
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			String url = RechargeSettings.getSettings().getAfterSalesUrl();
			if (StringUtils.isEmpty(url))
				url = AFTER_SALES_URL;
			Uri uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		return intent;
	}

	
	private String getString(String name) {
		return FtnnRes.RStringStr(name);
	}
}
