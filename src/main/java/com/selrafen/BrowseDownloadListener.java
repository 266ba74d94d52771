/*
 * WebView download handler for the ad browsing activity. It derives a file name from the URL and
 * starts a DownloadTask only when external storage is mounted and that name is not already
 * downloading, showing a toast otherwise. It then closes the activity if the activity has no uri.
 */
package com.selrafen;

import android.os.Environment;
import android.webkit.DownloadListener;
import android.widget.Toast;

/**
 * 广告浏览Activity的下载监听。
 *
 */
final class BrowseDownloadListener implements DownloadListener {
	
	final AdBrowseActivity activity;
	
	BrowseDownloadListener(final AdBrowseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDownloadStart(final String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// In-progress downloads are tracked by file name, so two URLs ending in the same name
			// count as the same download.
			if (DownloadTask.isDownloading(name))
				Toast.makeText(activity, name + "正在下载中...", Toast.LENGTH_LONG).show();
			else {
				DownloadTask download = new DownloadTask(activity, name);
				download.execute(url);
			}
		} else {
			Toast.makeText(activity, "请插入您的储存卡", Toast.LENGTH_LONG).show();
		}
		
		// Runs after every download request, whether or not a download started.
		if("".equals(activity.uri)||activity.uri==null){//如果uri为空，则关闭当前Activity
			activity.finish();
		}
	}
}
