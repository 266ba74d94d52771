/*
 * Wraps outgoing HTTP calls: a GET through HttpURLConnection and three POST variants through
 * Apache's DefaultHttpClient, all with a 30-second connect timeout and a 60-second read timeout.
 * Each method returns the response body as an InputStream only for status 200. It returns null
 * otherwise and logs the status code or the exception message instead of throwing. The POST
 * variants copy the response into a BufferedHttpEntity before shutting down the connection
 * manager, so the returned stream can still be read afterwards. postFormWithListener also reports
 * the outcome to a PostDataListener.
 */
package com.selrafen;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 客户端http请求工具类
 */
public final class HttpUtil {
	private static String tag = "net";

	/**
	 * get请求
	 */
	public static InputStream getRequest(String urlStr) {
		InputStream inputstream = null;

		try {
			Util.log("requestBody..." + urlStr);
			// only the last path segment is URL-encoded; a query string after it is kept as it is
			int end = urlStr.indexOf('?') < 0 ? urlStr.length() : urlStr.indexOf('?');
			// Searching backwards from end finds the slash in front of the last path segment. A
			// URL with no slash gives -1, substring then throws, and the catch returns null.
			int index = urlStr.lastIndexOf("/", end);
			String prefix = urlStr.substring(0, index);
			// For example, "a b?id=1" becomes "a%20b?id=1".
			String suffix = URLEncoder.encode(urlStr.substring(index + 1, end)).replace("+", "%20")
					+ urlStr.substring(end);
			urlStr = prefix + "/" + suffix;
			URLConnection connection = new URL(urlStr).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			// The cast holds for http and https URLs. Any other scheme throws ClassCastException,
			// and the method returns null.
			HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

			// getResponseCode is the call that actually sends the request and waits for the status
			// line.
			int rspCode = httpURLConnection.getResponseCode();
			if (rspCode == 200) {
				inputstream = httpURLConnection.getInputStream();
			} else {
				Util.logMessage("" + rspCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Util.logMessage(String.valueOf(e.getMessage()));
		}
		return inputstream;
	}

	/**
	 * Sends vars as a raw UTF-8 body labelled as form-urlencoded, without encoding it again. If
	 * vars is null, an empty POST is sent with no Content-Type header.
	 */
	public static InputStream postRaw(String urlStr, String vars) {
		InputStream inputstream = null;
		// This local tag hides the field of the same name, which is why the log calls name
		// HttpUtil.tag explicitly.
		String tag = "PostData(String url,String vars) ";
		Util.log(HttpUtil.tag, tag);
		Util.log(HttpUtil.tag, tag + "-- the url is:" + urlStr);

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		HttpResponse rsp = null;
		try {

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
					httpParams);
			HttpPost httpPost = new HttpPost(urlStr);
			if (vars != null) {
				StringEntity entity = new StringEntity(vars, "UTF-8");
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}

			// 发送请求
			rsp = defaultHttpClient.execute(httpPost);
			int statusCode = rsp.getStatusLine().getStatusCode();
			Util.log(HttpUtil.tag, tag + " StatusCode :" + statusCode);
			if (rsp.getStatusLine().getStatusCode() == 200) {

				// BufferedHttpEntity reads the whole body into memory, and this has to happen
				// before the shutdown on the next line closes the connection.
				HttpEntity entity = new BufferedHttpEntity(rsp.getEntity());
				inputstream = entity.getContent();
				defaultHttpClient.getConnectionManager().shutdown();
				Util.log(HttpUtil.tag, tag + " -- request success !!!!");
			} else {
				Util.logMessage("" + rsp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Util.logError(HttpUtil.tag, tag + "-- request is error !!!!!");
			e.printStackTrace();
			Util.logMessage(String.valueOf(e.getMessage()));
		}
		return inputstream;
	}

	/**
	 * Each map entry becomes a form field, encoded as UTF-8 by UrlEncodedFormEntity. Keys and
	 * values must be Strings, otherwise the cast throws and the method returns null.
	 */
	public static InputStream postForm(String urlStr, Map vars) {
		InputStream inputstream = null;
		String tag = "PostData(String url,Map vars) ";

		Util.log(HttpUtil.tag, tag);
		Util.log(HttpUtil.tag, tag + " -- the url is:" + urlStr);

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		HttpResponse rsp = null;
		try {

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
					httpParams);
			HttpPost httpPost = new HttpPost(urlStr);

			List params = new ArrayList();

			if (vars != null) {
				for (Iterator iter = vars.keySet().iterator(); iter.hasNext();) {
					String key = (String) iter.next();
					params.add(new BasicNameValuePair(key, (String) vars
							.get(key)));
					// Every field is logged except one whose trimmed name is "key".
					if (!(key.trim().equals("key"))) {
						Log.i("adsdk", key + " | " + vars.get(key));
					}
				}

				SimpleDateFormat dtFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				Log.i("adsdk", "rq:" + dtFormat.format(new Date()));

				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			// 发送请求
			rsp = defaultHttpClient.execute(httpPost);

			if (rsp.getStatusLine().getStatusCode() == 200) {
				Util.info(HttpUtil.tag, tag + " -- request success !!!!");
				HttpEntity entity = new BufferedHttpEntity(rsp.getEntity());
				inputstream = entity.getContent();

				defaultHttpClient.getConnectionManager().shutdown();
			} else {
				Util.logMessage("" + rsp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Util.logError(HttpUtil.tag, "request error !!!!!");
			e.printStackTrace();
			Util.logMessage(String.valueOf(e.getMessage()));
		}
		return inputstream;
	}

	/**
	 * vars is sent as the raw request body. params is not sent at all and only supplies pkgName,
	 * adid and downloaduri to onSuccess, so it must be non-null whenever a listener is given.
	 */
	public static InputStream postFormWithListener(String url, String vars,
			Map params, PostDataListener listener) {
		InputStream inputstream = null;
		String tag = "PostData(String url,Map vars,PostDataListener listener) ";

		Util.log(HttpUtil.tag, tag);
		Util.log(HttpUtil.tag, tag + " -- the url is:" + url);

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		HttpResponse rsp = null;
		try {

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
					httpParams);
			HttpPost httpPost = new HttpPost(url);
			if (vars != null) {
				StringEntity entity = new StringEntity(vars, "UTF-8");
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}

			rsp = defaultHttpClient.execute(httpPost);

			if (rsp.getStatusLine().getStatusCode() == 200) {
				Util.log(HttpUtil.tag, tag + " -- request success !!!!");
				HttpEntity entity = new BufferedHttpEntity(rsp.getEntity());
				inputstream = entity.getContent();
				defaultHttpClient.getConnectionManager().shutdown();

				// onSuccess runs only for status 200. A different status calls neither callback
				// and only logs the code.
				if (listener != null) {
					listener.onSuccess((String) params.get("pkgName"),
							(String) params.get("adid"),
							(String) params.get("downloaduri"));
				}
			} else {
				Util.logMessage("" + rsp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Util.logError(HttpUtil.tag, "request error !!!!!");
			e.printStackTrace();
			Util.logMessage(String.valueOf(e.getMessage()));
			// onFailure is called only when an exception is thrown. The stream that is returned is
			// still set if the exception came after the body was buffered.
			if (listener != null) {
				listener.onFailure();
			}
		}

		return inputstream;
	}

}
