/*
 * Main-looper handler that calls the popup's run() for every message, whatever its code, so
 * ShowTask's timer messages are handled on the UI thread.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在界面线程上运行悬浮窗的showWhenVisible。
 */
final class SuspensionHandler extends Handler {
	private final SuspensionAdView view;

	SuspensionHandler(SuspensionAdView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.view.run();
	}
}
