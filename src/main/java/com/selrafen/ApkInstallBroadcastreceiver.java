/*
 * Broadcast receiver that reacts to package install and package-added broadcasts. It extracts the
 * package name from the intent data and starts an InstallTask for it, with auto-delete turned on.
 * Other actions are ignored.
 */
package com.selrafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 安装应用广播，用于监听应用安装。
 *
 */
public class ApkInstallBroadcastreceiver extends BroadcastReceiver {

	private String tag = "ApkInstallBroadcastreceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = "";
		String data = intent.getDataString();
		if (data != null && !"".equals(data.trim())) {
			// Intent data looks like "package:com.x.y", so stripping the prefix leaves "com.x.y".
			// Missing or blank data leaves the name as "".
			packageName = data.replace("package:", "");
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")) {
			// 安装应用广播
			Util.log(tag, "onReceive() - ACTION_PACKAGE_INSTALL- the packagename is:"
					+ packageName);
			startInstallTask(context, packageName);
		} else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// 系统用户主动安装应用广播
			Util.log(tag, "onReceive() - ACTION_PACKAGE_ADDED- the packagename is:"
					+ packageName);
			startInstallTask(context, packageName);
		}
	}
	
	/**
	 * 执行安装任务
	 */
	private static void startInstallTask(Context context, String packagename) {
		// A new task is started for every broadcast, so both actions for the same install start
		// two tasks.
		InstallTask task = new InstallTask(context);
		task.setPackageName(packagename);
		task.setAutoDelete(true);
		task.start();
	}

}
