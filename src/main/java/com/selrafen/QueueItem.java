/*
 * Pairs an ad head with its bodies as one queue entry, which AdView.handleMessage takes from
 * AdQueue and passes to an AdLayout together with the deleted flag.
 */
package com.selrafen;

import java.util.List;

/**
 * 广告队列单元：广告头和它的广告体列表。
 */
public final class QueueItem {
	private final AdHead head;
	private final List bodies;
	private boolean deleted;

	public QueueItem(AdHead head, List bodies) {
		this.head = head;
		this.bodies = bodies;
	}

	public final AdHead getHead() {
		return this.head;
	}

	public final List getBodies() {
		return this.bodies;
	}

	/** 出队时是否已到最后一轮并移出队列 */
	public final boolean isDeleted() {
		return this.deleted;
	}

	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** 展示记录的上报地址 */
	public final String getLogUrl() {
		// Built from the current serviceUrl at each call, so a changed address applies at once.
		return AdConfig.serviceUrl + "/AdShowService.asmx/ShowLog";
	}
}
