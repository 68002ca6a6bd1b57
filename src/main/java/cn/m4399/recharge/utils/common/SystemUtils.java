/*
 * Reads telephony, network, display, device-identifier and package or manifest data through the
 * services and PackageManager of a given Context. The methods share no state and need no call
 * order; each makes one lookup and turns it into a simple value, and several turn a failed lookup
 * into null, -1 or a fixed string.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SystemUtils {
	
	/**
	 * Matches the start of the subscriber ID against fixed five-digit prefixes, three of which
	 * share 84; "46001..." gives 80, and a null or unmatched ID gives -1.
	 */
	public static int getSMSType(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi= tm.getSubscriberId();
		if (imsi!=null) {
			if(imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007")){
				return 84;
			}else if(imsi.startsWith("46001")){
				return 80;
			}else if(imsi.startsWith("46003")){
				return 79;
			}
		}
		return -1;
	}
	/**
	 * 获取手机号码
	 * 
	 * @param context
	 * @return
	 */
	public static final String getTelNum(Context context) {
		String telnum = "00000000000";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If getSystemService or getLine1Number throws, telnum keeps its initial value; a null
			// or empty result is also replaced by that same string below.
			telnum = tm.getLine1Number();
		} catch (Exception e) {
		}
		if (!StringUtils.isEmpty(telnum)) {
			return telnum;
		} else
			return "00000000000";
	}

	/**
	 * Get type of active network.
	 * 
	 * @param appContext
	 *            Application Context
	 * @return NO NETWORK, WIFI, 3G
	 */
	public static String getActiveNetworkType(Context appContext) {
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return "NO NETWORK";
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				return "NO NETWORK";
			} else {
				// Any active type other than TYPE_WIFI is reported as "3G", mobile included; no
				// ConnectivityManager or no active network gives "NO NETWORK".
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					return "3G";
				} else if (netType == ConnectivityManager.TYPE_WIFI) {
					return "WIFI";
				} else {
					return "3G";
				}
			}
		}
	}

	/**
	 * 
	 * @Description 获取当前设备分辨率
	 * 
	 */
	public static DisplayMetrics getResolution(Context appContext) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Fills dm from the default display of the window service; there is no null check, so a
		// missing service ends in an exception.
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取手机标示
	 * 
	 * @param appContext
	 * @return 依次返回IMEI、MAC地址或ANDROID_ID中第一个非空的值
	 */
	public static final String getUniqueID(Context appContext) {
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String wifiMac = info.getMacAddress();
		// Concatenating with "" turns a null ANDROID_ID into the text "null", so androidId is
		// never null and the last branch always returns a non-null string.
		String androidId = "" + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The order is device ID, then Wi-Fi MAC, then androidId; getDeviceId is called twice,
		// once here to test it and again to return it.
		if (TextUtils.isEmpty(tm.getDeviceId()))
		{
			if (TextUtils.isEmpty(wifiMac)){
				return androidId;
			}
			return wifiMac;
		} else {
			return tm.getDeviceId();
		}
	}

	/**
	 * Get information about the package of the context is in.
	 * 
	 * @param appContext
	 *            Application Context
	 * @return information about the package of the context is in, null if not
	 *         found.
	 */
	public static final PackageInfo getPkgInfo(Context appContext) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pkgInfo;
	}

	/**
	 * Get detailed information about an application
	 * 
	 * @param appContext
	 *            Application Context
	 * @return root information about an application, null if not found.
	 */
	public static final ApplicationInfo getAppInfo(Context appContext) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = appContext.getPackageManager().getApplicationInfo(
					appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	/**
	 * Requests GET_META_DATA so that metaData is filled in, then returns the raw value for key,
	 * which the caller must cast. The result is null if the package is not found, there is no
	 * bundle, or the key is absent.
	 */
	public static Object getMetadata(Context context, String key) {
		Object retObj = null;
		try {
			ApplicationInfo appi = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appi != null) {
				Bundle bundle = appi.metaData;
				if (bundle != null) {
					retObj = bundle.get(key);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return retObj;
	}
}
