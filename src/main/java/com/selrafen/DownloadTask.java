/*
 * Downloads a file from a landing page into external storage in the background. Then, on the main
 * thread, it checks whether the file is an APK. If it is, it records the ad id, address and path
 * under the package name for InstallTask and opens the system installer. A static set of names in
 * progress lets callers refuse a second download of the same name.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载任务：文件存到外部存储，APK交给系统安装，并按包名记下安装上报所需的广告id和下载地址。
 * 同名文件同时只下载一个。
 */
public final class DownloadTask extends AsyncTask<String, Integer, File> {
	/**
	 * Guarded by its own lock, because the constructor runs on the caller's thread and
	 * onPostExecute runs on the main thread.
	 */
	private static final Set<String> downloading = new HashSet<String>();
	private final Context context;
	private final int adId;
	private final String name;
	private String url;

	public DownloadTask(AdBrowseActivity activity, String name) {
		this.context = activity.getApplicationContext();
		this.adId = activity.adId;
		this.name = name;
		synchronized (downloading) {
			// Added in the constructor, before execute, so isDownloading is true as soon as the
			// task exists; ClickInstallTest's second onDownloadStart relies on this.
			downloading.add(name);
		}
	}

	public static boolean isDownloading(String name) {
		synchronized (downloading) {
			return downloading.contains(name);
		}
	}

	@Override
	protected final File doInBackground(String... urls) {
		this.url = urls[0];
		// A null stream means the request failed, and onPostExecute then only clears the name.
		InputStream in = HttpUtil.getRequest(this.url);
		if (in == null)
			return null;
		File file = new File(Environment.getExternalStorageDirectory(), this.name);
		try {
			file.getParentFile().mkdirs();
			Util.copy(in, new FileOutputStream(file));
			return file;
		} catch (IOException e) {
			Util.logMessage("download: " + e);
			return null;
		}
	}

	@Override
	protected final void onPostExecute(File file) {
		synchronized (downloading) {
			// Removed whatever the outcome, so a failed download can be started again.
			downloading.remove(this.name);
		}
		PackageInfo info = file == null ? null
				: this.context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		// A file that is not a readable APK gets no record and no installer. For ad 101 the record
		// reads "101", the address and the path, joined by newlines, which InstallTask splits
		// apart again.
		if (info == null)
			return;
		// InstallTask读取：广告id、下载地址、文件路径
		Util.savePreference(this.context, info.packageName,
				this.adId + "\n" + this.url + "\n" + file.getPath());
		// ACTION_VIEW with the archive MIME type hands the file to the system installer; NEW_TASK
		// is needed because context is the application context.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}
}
