/*
 * Static helpers shared by the SDK. They cover logging, gradient backgrounds, a bitmap cache that
 * is filled on the fetch thread and read on the UI thread, preferences that carry install records
 * from DownloadTask to InstallTask, form encoding for requests, stream copying, cache keys and
 * private files. The host's click listener is also held here, as a static field that AdView.open
 * reads.
 */
package com.selrafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工具类：日志、绘制、偏好设置、文件与请求参数。
 */
public final class Util {
	/**
	 * Also used as the preferences file name, so logs and stored records share one tag.
	 */
	private static final String TAG = "adsdk";
	/** 宿主应用的广告事件监听 */
	public static AdListenerEx adListenerEx;
	/** 已下载的广告图片，按地址缓存，界面线程取用时不再联网 */
	private static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logMessage(String msg) {
		Log.w(TAG, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** 从上到下的渐变背景，透明度取AdConfig.backgroundAlpha */
	public static GradientDrawable createGradient(int[] colors) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// The alpha, from 0 to 255, applies to the whole drawable, so it affects both gradient
		// colours.
		drawable.setAlpha(AdConfig.backgroundAlpha);
		return drawable;
	}

	public static RelativeLayout.LayoutParams layoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/** AdParser loads each image on the fetch thread, so AdLayout finds it here on the UI thread. */
	public static Bitmap loadBitmap(String url) {
		Bitmap bitmap = bitmaps.get(url);
		if (bitmap == null) {
			InputStream in = HttpUtil.getRequest(url);
			bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			// Failures are not cached, so the next call for the same address tries the download
			// again.
			if (bitmap != null)
				bitmaps.put(url, bitmap);
		}
		return bitmap;
	}

	public static int checkPermission(Context context, String permission) {
		// Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
		return context.checkCallingOrSelfPermission(permission);
	}

	/** 非数字（或空）的设备号为0 */
	public static long toLong(String deviceId) {
		try {
			// parseLong also throws on values beyond the long range, so a 20-digit id gives 0 as
			// well.
			return Long.parseLong(deviceId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/** 没有保存过的键返回null */
	public static String getPreference(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	/** 值为null时删除该键 */
	public static void savePreference(Context context, String key, String value) {
		// commit writes synchronously, so once it returns, a record saved by DownloadTask can be
		// read on InstallTask's thread.
		preferences(context).edit().putString(key, value).commit();
	}

	/** 广告请求的表单参数，包含AdRequest的全部字段 */
	public static String buildRequestBody(AdRequest request) {
		// LinkedHashMap keeps the fields in this order in the encoded body.
		Map<String, Object> vars = new LinkedHashMap<String, Object>();
		vars.put("slot", request.getSlot());
		vars.put("timestamp", request.getTimestamp());
		vars.put("state", request.getState());
		vars.put("appId", request.getAppId());
		vars.put("deviceId", request.getDeviceId());
		vars.put("netType", request.getNetType());
		vars.put("sdkVersion", request.getSdkVersion());
		vars.put("platform", request.getPlatform());
		vars.put("os", request.getOs());
		vars.put("latitude", request.getLatitude());
		vars.put("longitude", request.getLongitude());
		vars.put("lastPosition", request.getLastPosition());
		vars.put("requestType", request.getRequestType());
		vars.put("body", request.getBody());
		return encodeForm(vars);
	}

	/** application/x-www-form-urlencoded，null值写作"null" */
	public static String encodeForm(Map vars) {
		StringBuilder body = new StringBuilder();
		try {
			for (Object key : vars.keySet()) {
				// Keys are encoded as well as values; for example, a map holding a="x y" and
				// b=null encodes to a=x+y&b=null.
				body.append(body.length() > 0 ? "&" : "")
						.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(vars.get(key)), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always exists
		}
		return body.toString();
	}

	/** 读出整个流（UTF-8）并关闭它 */
	public static String readStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} catch (IOException e) {
			logMessage("readStream: " + e);
		}
		// After a read error it still returns whatever was read before the error.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** 复制整个流，然后关闭两端 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// The loop stops at the end of the stream, when read returns -1.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}

	public static void recordAdId(int adId) {
		info(TAG, "adid:" + adId);
	}

	/** 同一地址得到同一个键，可作文件名 */
	public static String toCacheKey(String uri) {
		// Makes a name-based UUID from the UTF-8 bytes: 36 characters of hex digits and hyphens,
		// so it works as a file name to which FileCache adds its suffix.
		return UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** 读应用私有文件，不存在时为空串 */
	public static String readFile(Context context, String name) {
		try {
			return readStream(context.openFileInput(name));
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeFile(Context context, String name, String content) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			logMessage("writeFile: " + e);
		}
	}
}
