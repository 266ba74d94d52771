/*
 * Timer task that hands a popup's show step to the main thread by sending message 0 to the popup's
 * handler.
 */
package com.selrafen;

import java.util.TimerTask;

/**
 * 悬浮窗的定时显示任务，在计时器线程运行，交给界面线程显示。
 */
final class ShowTask extends TimerTask {
	private final SuspensionAdView view;

	ShowTask(SuspensionAdView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.handler.sendEmptyMessage(0);
	}
}
