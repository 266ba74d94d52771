/*
 * Static store of device facts that are attached to ad requests and clicks. init fills in the
 * model, OS release, device id, operator, network type and location in one pass. It must run
 * before the fields are read, and locationTracker must already be assigned, because init reads
 * from it.
 */
package com.selrafen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息，该类初始化了广告请求及其点击的一些设备信息字段，直接通过类访问。
 *
 */
public final class DeviceInfo {
	public static String model;//设备型号
	public static String release;//系统ROM版本
	public static String imei; // 设备标识（IMEI或android_id）
	public static long timestamp;
	public static double locationType;//获得用户位置类型[-1:没有获得, 1:定位, 2:基站]
	public static double locationX;//经纬度
	public static double locationY;//经纬度
	/** 网络类型 [-1:未知,1:WIFI,2:移动网络] */
	public static byte networkType;
	/** 移动运营商 -1:其它，0:中国移动，1:中国联通，2:中国电信 */
	public static byte operator;
	public static LocationTracker locationTracker;// 位置监控器
	public static int slot;// 广告位
	public static String appId;// 应用APPKEY
	public static byte platform;// 平台
	
	
	private static String TAG = "device";
	
	public static void init(Context c){
		Util.log(TAG, "Init(Context context)");
		model = Build.MODEL;
		release = Build.VERSION.RELEASE;

		// 取不到IMEI时使用android_id
		String deviceId = "";
		// deviceId was just set to "", so this branch always runs. The telephony device id is
		// tried first, and android_id is used when that comes back empty.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = ((TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = Settings.System.getString(c.getContentResolver(), "android_id");
			}
		}
		imei = deviceId;
		TelephonyManager manager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Derived from the device id rather than from a clock.
		timestamp = Util.toLong(imei);
		
		// The operator is recognised by Chinese brand substrings in the network operator name; any
		// other name gives -1.
		String operatorName = manager.getNetworkOperatorName();
		// 移动
		if (operatorName.contains("移动")) {
			operator = 0;
		} else if (operatorName.contains("联通")) {// 联通
			operator = 1;
		} else if (operatorName.contains("电信")) {// 电信
			operator = 2;
		} else
			operator = -1;
		ConnectivityManager connectManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, or a type name other than "wifi" or "mobile", networkType is -1.
		if (connectManager.getActiveNetworkInfo() != null) {
			String typeName = connectManager.getActiveNetworkInfo()
					.getTypeName();
			if (typeName.equalsIgnoreCase("wifi"))// wifi
				networkType = 1;
			else if (typeName.equalsIgnoreCase("mobile"))// 非wifi
				networkType = 2;
			else
				networkType = -1;
		} else
			networkType = -1;
		// Fails with a NullPointerException if locationTracker has not been assigned. The array
		// layout is [type, x, y], as produced by LocationTracker.getLocationData.
		double[] locInfo = locationTracker.getLocationData();
		locationType = locInfo[0];
		locationX = locInfo[1];
		locationY = locInfo[2];
	}
}
