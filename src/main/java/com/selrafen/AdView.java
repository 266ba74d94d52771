/*
 * Banner view that runs a fetch loop. run() starts a FreshAdThread, whose result arrives as a
 * message on the main looper; handleMessage then shows the dequeued ad and schedules the next
 * run() after the ad's show time or a wait. Style settings live in static AdConfig and
 * FreshAdThread fields, so the most recently constructed view sets them for all views. A click on
 * a body goes through OnClickAd to open(), which AdViewFull also uses.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * 横幅广告视图：启动FreshAdThread取广告，按广告头的显示时长轮播AdQueue中的广告。
 */
public class AdView extends RelativeLayout implements AdListener, Handler.Callback, Runnable {
	/** 取广告失败后重试的间隔（毫秒） */
	static final long RETRY_MS = 30 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private AdLayout adLayout;

	public AdView(Context context, int appKey, int startColor, int endColor, int textColor,
			int alpha, int transition, boolean autoFit) {
		super(context);
		// These fields are static, so constructing another view overwrites the style of any banner
		// already showing.
		AdConfig.startBackgroundColor = startColor;
		AdConfig.endBackgroundColor = endColor;
		AdConfig.textColor = textColor;
		AdConfig.backgroundAlpha = alpha;
		AdConfig.transition = transition;
		AdConfig.autoFit = autoFit;
		init(context, appKey);
		// Set before the first run() so that the first fetch result is delivered to this view's
		// handler.
		FreshAdThread.handler = this.handler;
		run();
	}

	/** 设置取广告线程所需的设备信息、位置监控和上下文，AdView与AdViewFull共用 */
	static void init(Context context, int appKey) {
		DeviceInfo.appId = String.valueOf(appKey);
		if (DeviceInfo.locationTracker != null)
			DeviceInfo.locationTracker.stopUpdates();
		DeviceInfo.locationTracker = new LocationTracker(context);
		FreshAdThread.paramProvider = FullAdThread.paramProvider = DeviceInfo.locationTracker;
		FreshAdThread.appContext = FullAdThread.appContext = context.getApplicationContext();
		DeviceInfo.init(context);
	}

	/** 取下一条广告 */
	@Override
	public final void run() {
		new FreshAdThread().start();
	}

	@Override
	public final boolean handleMessage(Message msg) {
		long delay = RETRY_MS;
		if (msg.what == 200) {
			QueueItem item = AdQueue.dequeue();
			if (item != null) {
				show(new AdLayout(getContext(), item.getHead(), item.getBodies(),
						AdConfig.autoFit, item.isDeleted()));
				delay = item.getHead().getShowTime() * 1000L;
			}
		} else if (msg.what == 400) {
			// 服务端暂无广告，等待其给出的秒数
			delay = (Integer) msg.obj * 1000L;
		}
		// Every message schedules exactly one next fetch, so the loop never doubles. For example,
		// an ad with ShowTime 5 is held for 5000 ms, a 400 carrying 120 waits 120000 ms, and a 200
		// with an empty queue or any other code waits RETRY_MS.
		this.handler.postDelayed(this, delay);
		return true;
	}

	private void show(AdLayout layout) {
		layout.setAdListener(this);
		// Removing the old views first keeps the new layout as the only child, which callers read
		// as child 0.
		removeAllViews();
		addView(layout);
		this.adLayout = layout;
		// 0为无过渡效果，其它值淡入
		if (AdConfig.transition != 0) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(500);
			layout.startAnimation(fadeIn);
		}
	}

	@Override
	public final void OnClickAd(int id) {
		open(getContext(), this.adLayout, id);
	}

	/** 通知宿主监听，并在AdBrowseActivity中打开被点击广告体的落地页 */
	static void open(Context context, AdLayout layout, int id) {
		// View ids are 256 plus the body index, so id 257 selects the second body.
		AdBody body = (AdBody) layout.getBodyList().get(id - 256);
		// The host listener is told about the click before the landing page starts.
		if (Util.adListenerEx != null)
			Util.adListenerEx.OnClickAd(id);
		Intent intent = new Intent(context, AdBrowseActivity.class);
		intent.putExtra("uri", body.getLink());
		intent.putExtra("adid", layout.getHead().getAdId());
		// Needed because starting an activity from a context that is not an Activity requires a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
