/*
 * Full-screen ad view. The constructor sets up the shared device state with the manifest's appkey
 * and starts a FullAdThread, whose result code arrives in handleMessage. run() builds an AdLayout
 * from the static adHead and adItems only after a 200 and only once the view has a width.
 * onSizeChanged also posts run(), so whichever of the two events comes last shows the ad.
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏广告视图：启动FullAdThread，成功后让广告铺满本视图。应用的APPKEY取自清单的appkey。
 */
public class AdViewFull extends RelativeLayout implements AdListener, Handler.Callback, Runnable {
	public static AdHead adHead;
	public static List adItems = new ArrayList();
	private AdLayout adLayout;
	/** FullAdThread已报告200 */
	private boolean loaded;

	public AdViewFull(Context context) {
		super(context);
		AdView.init(context, MetaDataReader.getMetaInt(context, "appkey"));
		// Set before the thread starts so that its result reaches this view.
		FullAdThread.handler = new Handler(Looper.getMainLooper(), this);
		new FullAdThread().start();
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// 300：不显示
		this.loaded = msg.what == 200;
		run();
		return true;
	}

	/** 显示adHead/adItems，铺满本视图；尚未排版时由onSizeChanged再显示 */
	@Override
	public final void run() {
		if (!this.loaded || getWidth() == 0)
			return;
		// AdLayout lays out by AdConfig's sizes, which are the banner's: lend it this view's size,
		// as its design size too.
		float[] banner = { AdConfig.widthPx, AdConfig.heightPx, AdConfig.designWidth, AdConfig.designHeight };
		AdConfig.widthPx = AdConfig.designWidth = getWidth();
		AdConfig.heightPx = AdConfig.designHeight = getHeight();
		this.adLayout = new AdLayout(getContext(), adHead, adItems, true, false);
		// Restored right after the layout is constructed, so the banner's AdView keeps its own
		// sizes.
		AdConfig.widthPx = banner[0];
		AdConfig.heightPx = banner[1];
		AdConfig.designWidth = banner[2];
		AdConfig.designHeight = banner[3];
		this.adLayout.setAdListener(this);
		removeAllViews();
		addView(this.adLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(this);
	}

	@Override
	public final void OnClickAd(int id) {
		AdView.open(getContext(), this.adLayout, id);
	}
}
