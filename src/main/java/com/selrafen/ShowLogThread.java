/*
 * Posts one show record for an ad head as a form holding the ad id, DeviceInfo.appId and
 * DeviceInfo.imei, and ignores the response.
 */
package com.selrafen;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示记录上报线程：每次出队上报一次（adid, appid, imei）。
 */
public final class ShowLogThread extends Thread {
	private final AdHead head;
	private final String url;

	public ShowLogThread(AdHead head, String url) {
		this.head = head;
		this.url = url;
	}

	@Override
	public final void run() {
		Map vars = new HashMap();
		vars.put("adid", String.valueOf(this.head.getAdId()));
		// Read when the thread runs, not when it is constructed.
		vars.put("appid", DeviceInfo.appId);
		vars.put("imei", DeviceInfo.imei);
		HttpUtil.postForm(this.url, vars);
	}
}
