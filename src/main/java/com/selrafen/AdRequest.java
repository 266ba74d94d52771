/*
 * Holds the parameters of one ad request as a mutable bean. The fetch threads fill it one setter
 * at a time and hand it to Util.buildRequestBody to turn it into the POST body. Fields that are
 * never set keep their defaults: netType -1, lastPosition -1, requestType 1 and state 0.
 * sdkVersion is read from AdConfig when the object is created.
 */
package com.selrafen;

/**
 * 广告请求数据类
 */ 
public final class AdRequest {
	private int slot;
	private long timestamp;
	/**
	 * Starts at 0, and resetState only writes 0 again, because no setter stores any other value.
	 */
	private byte state = 0;
	private String appId;
	private String deviceId;
	private byte netType = -1;
	/**
	 * Read once at construction, so a later change to AdConfig.version does not reach requests
	 * that already exist.
	 */
	private String sdkVersion = AdConfig.version;
	private byte platform;
	private byte os;
	private double latitude;
	private double longitude;
	/**
	 * Stays -1 when no stored position is found. Otherwise both threads parse the stored position
	 * from a preference and put it here.
	 */
	private int lastPosition = -1;
	/**
	 * 1 by default. setFullRequest changes it to 2, and FullAdThread calls that for full-screen
	 * requests.
	 */
	private byte requestType = 1;
	/**
	 * Both fetch threads store DeviceInfo.model here.
	 */
	private String body;

	public final String getBody() {
		return this.body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final void setSlot(int slot) {
		this.slot = slot;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Despite its name, this only sets state back to its starting value of 0.
	 */
	public final void resetState() {
		this.state = 0;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void setNetType(byte netType) {
		this.netType = netType;
	}

	public final void setPlatform(byte platform) {
		this.platform = platform;
	}

	public final void setOs(byte os) {
		this.os = os;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public final void setFullRequest() {
		this.requestType = 2;
	}

	public final int getSlot() {
		return this.slot;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final byte getState() {
		return this.state;
	}

	public final String getAppId() {
		return this.appId;
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	public final byte getNetType() {
		return this.netType;
	}

	public final String getSdkVersion() {
		return this.sdkVersion;
	}

	public final byte getPlatform() {
		return this.platform;
	}

	public final byte getOs() {
		return this.os;
	}

	public final double getLatitude() {
		return this.latitude;
	}

	public final double getLongitude() {
		return this.longitude;
	}

	public final int getLastPosition() {
		return this.lastPosition;
	}

	public final byte getRequestType() {
		return this.requestType;
	}
}
