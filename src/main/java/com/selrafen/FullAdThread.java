/*
 * Fetches one full-screen ad on a background thread and publishes it through the static fields
 * AdViewFull.adHead and AdViewFull.adItems. The thread reports 200 to the shared handler when the
 * item list is not empty, and 300 when it is empty or when any exception occurs. Unlike the banner
 * request, this one reads and saves its last position under its own preference key and marks
 * itself with setFullRequest. handler, paramProvider and appContext must be assigned before
 * start().
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 全屏广告获取线程
 */
public final class FullAdThread extends Thread {
	public static LocationTracker paramProvider;
	public static Handler handler;
	public static Context appContext;

	private static void requestHead() {

		AdHead adHead = null;

		Util.log("requestHead...");

		double[] locationData = paramProvider.getLocationData();

		AdRequest request = new AdRequest();

		request.setSlot(DeviceInfo.slot);

		request.setTimestamp(DeviceInfo.timestamp);

		request.setBody(DeviceInfo.model);

		request.resetState();

		request.setAppId(DeviceInfo.appId);

		request.setDeviceId(DeviceInfo.release);

		request.setNetType(DeviceInfo.networkType);

		request.setPlatform(DeviceInfo.platform);

		request.setOs((byte) locationData[0]);

		request.setLatitude(locationData[1]);

		request.setLongitude(locationData[2]);

		// Full-screen ads track their position under a separate key from banners; a fresh
		// install has none and keeps -1.
		String lastPosition = Util.getPreference(appContext, "lastpositionfull");
		if (lastPosition != null)
			request.setLastPosition(Integer.parseInt(lastPosition));

		// Sets requestType to 2 so the posted request is marked as a full-screen one.
		request.setFullRequest();

		String url = AdConfig.serviceUrl + "/AdShowService.asmx/GetAd2";

		String requestBody = Util.buildRequestBody(request);

		InputStream headStream = HttpUtil.postRaw(url, requestBody);

		if (headStream == null) {
			Util.log("Enqueue requestHeadfull...null");
		} else {
			String headStr = Util.readStream(headStream);

			adHead = AdParser.parseHead(headStr);

			// The head is published before the body is fetched, so AdViewFull holds the new head
			// even when the body download then fails.
			AdViewFull.adHead = adHead;

			Util.log("Enqueue adHead:" + adHead.toString());

			String bodyUri = adHead.getUri().trim();

			InputStream bodyStream = HttpUtil.getRequest(bodyUri);

			if (bodyStream != null) {
				AdViewFull.adItems = AdParser.parseBody(Util.readStream(bodyStream));
			} else {
				// items from an earlier run do not go with this head
				AdViewFull.adItems = new ArrayList();
				Util.log("requestBody...null");
			}
		}

		// A failed body fetch has emptied the shared list.
		if (AdViewFull.adItems.size() > 0) {
			// The ad id and position are saved only when items were obtained, so after a failed
			// pass the next request sends the previous position again.
			Util.recordAdId(adHead.getAdId());
			Util.savePreference(appContext, "lastpositionfull",
					String.valueOf(adHead.getLastPosition()));
			sendMessage(200);
		} else {
			sendMessage(300);
		}
	}

	/**
	 * Any exception thrown by requestHead, such as a stored position that is not a number, is
	 * reported as 300.
	 */
	@Override
	public final void run() {
		try {
			if (AdViewFull.adItems.size() > 0) {
				requestHead();
			} else {
				requestHead();
			}
		} catch (Exception e) {
			sendMessage(300);
		}
	}

	/**
	 * Posts first and logs afterwards, and the result is handled on the handler's own thread.
	 */
	private static void sendMessage(int what) {
		FullAdThread.handler.sendMessage(FullAdThread.handler
				.obtainMessage(what));
		Util.log("sendMessage..." + String.valueOf(what));
	}
}
