package com.selrafen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 元数据读取器。
 *
 */
public final class MetaDataReader {
	
	private static Object getMetaValue(Context context, String name) {
		try {
			PackageManager packageManager = context.getPackageManager();
			String pkgName = context.getPackageName();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName,PackageManager.GET_META_DATA);
			return appInfo.metaData == null ? null : appInfo.metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives null.
			return null;
		}
	}

	public static int getMetaInt(Context c, String name) {
		Object o = getMetaValue(c, name);
		// The manifest entry must hold an integer; a string value is not converted here. A missing
		// entry gives 0, so that setAppKey can still give the key.
		return o == null ? 0 : (Integer) o;
	}

	
}
