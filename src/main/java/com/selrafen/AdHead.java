/*
 * Mutable header record for one queued ad, holding its id, display time, remaining turns, type,
 * last position, target uri, name and title. AdQueue reads and decrements turns on each dequeue
 * and logs the other fields. toString renders every field except name and title, one per line.
 */
package com.selrafen;

import java.text.SimpleDateFormat;

/**
 * 广告头部数据
 *
 */
public final class AdHead {
	private int adId;
	private int showTime;
	/**
	 * Remaining display rounds. AdQueue.dequeue lowers it by one on each dequeue and drops the
	 * item from the queue once it reaches 0 or below, so a value of 3 gives three showings.
	 */
	private int turns;
	private int adType;
	/**
	 * Only set, read and logged here; no other logic in the shown code depends on it.
	 */
	private int lastPosition;
	private String uri;
	private String name;
	private String title;

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public final int getLastPosition() {
		return this.lastPosition;
	}

	public final void setAdId(int adId) {
		this.adId = adId;
	}

	public final int getAdId() {
		return this.adId;
	}

	public final void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	/**
	 * 广告显示时长
	 * @return
	 */
	public final int getShowTime() {
		return this.showTime;
	}

	public final void setTurns(int turns) {
		this.turns = turns;
	}

	/**
	 * 广告显示轮次
	 * @return
	 */
	public final int getTurns() {
		return this.turns;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final String getUri() {
		return this.uri;
	}
	
	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}
	
	static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public final String toString() {
		// A null uri is printed as the text "null" by string concatenation rather than failing.
		return "AdId:" + String.valueOf(this.adId) + "\n"
				+ "ShowTime:" + String.valueOf(this.showTime) + "\n"
				+ "Turns:" + String.valueOf(this.turns) + "\n"
				+ "AdType:" + String.valueOf(this.adType) + "\n"
				+ "LastPosition:" + String.valueOf(this.lastPosition) + "\n"
				+ "Uri:" + this.uri;
	}
	
}
