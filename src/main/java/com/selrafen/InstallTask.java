/*
 * Reports that a package was installed from an ad. run() reads the record that DownloadTask saved
 * under the package name and posts the package, ad id and address to the install endpoint; the
 * result comes back through PostDataListener. setPackageName must be called before run(), and
 * setAutoDelete decides whether success removes the APK and the record.
 */
package com.selrafen;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 安装上报任务：由广告下载的应用安装后上报（pkgName, adid, downloaduri），
 * 上报成功且自动删除时删掉下载的APK及其记录。
 */
public final class InstallTask extends Thread implements PostDataListener {
	private final Context context;
	private String packageName;
	private boolean autoDelete;
	/** 下载的APK */
	private File apk;

	public InstallTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	@Override
	public final void run() {
		// DownloadTask记下的：广告id、下载地址、文件路径；没有记录的包不是广告带来的
		String record = Util.getPreference(this.context, this.packageName);
		if (record == null)
			return;
		String[] fields = record.split("\n");
		this.apk = new File(fields[2]);
		// LinkedHashMap keeps the posted fields in this order.
		Map params = new LinkedHashMap();
		params.put("pkgName", this.packageName);
		params.put("adid", fields[0]);
		params.put("downloaduri", fields[1]);
		HttpUtil.postFormWithListener(AdConfig.serviceUrl + "/AdShowService.asmx/Install",
				Util.encodeForm(params), params, this);
	}

	@Override
	public final void onSuccess(String pkgName, String adid, String downloaduri) {
		if (!this.autoDelete)
			return;
		// apk is set in run() only when a record exists, so this deletes the file named in that
		// record.
		this.apk.delete();
		// A null value removes the record, so a second report for this package sends nothing.
		Util.savePreference(this.context, pkgName, null);
	}

	@Override
	public final void onFailure() {
		// On failure both the APK and the record stay, so a later report can try again.
		Util.logMessage("install report failed, keeping " + this.packageName);
	}
}
