/*
 * Floating popup that shows an AdView over a parent view at a fixed offset. show works out the
 * popup size from screen orientation and the design size. It publishes that size to AdConfig, then
 * builds the AdView once and schedules a ShowTask 1.5 s later. showWhenVisible opens the popup
 * when the parent is on screen, and otherwise schedules a retry. Every show, resize and close goes
 * through the static instance, which is the last one constructed.
 */
package com.selrafen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;

/**
 * 悬浮窗广告
 *
 */
public class SuspensionAdView extends PopupWindow implements Runnable{
	private AdView adView = null;
	/**
	 * Style defaults are copied from AdConfig when the object is built; the setters change only
	 * these copies. They reach the AdView only when it is first created in show.
	 */
	private int startBackgroundColor = AdConfig.startBackgroundColor;
	private int endBackgroundColor = AdConfig.endBackgroundColor;
	private int textColor = AdConfig.textColor;
	private int backgroundTransparent = AdConfig.backgroundAlpha;
	private int transition = AdConfig.transition;
	private boolean autoFit = AdConfig.autoFit;
	
	private Context context;
	private View parentView;
	private int appKey ;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	/** 构造时给的y坐标，不含状态栏高度 */
	private int y;
	
	public SuspensionAdView() {
		super();
	}

	public SuspensionAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SuspensionAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuspensionAdView(Context context) {
		super(context);
	}
	
	/**
	 * 构造函数 
	 * 
	 * @param parentView    SuspensionADView悬浮窗的父View
	 * @param x  x坐标
	 * @param y  y坐标
	 * 创建SuspensionAdView悬浮窗广告类对象
	 */
	public SuspensionAdView(Context context, View parentView , int x, int y) {
		// PopupWindow(View) uses parentView as the initial content; show replaces it with the
		// AdView.
		super(parentView);
		Util.info("SuspensionAdView"," SuspensionAdView(Context context, View parentView, int x, int y)");
		this.context = context;
		this.parentView = parentView;
		this.offsetX = x;
		this.offsetY = y;
		this.y = y;
		// Static, so constructing a second popup redirects show's sizing and close() to the newest
		// object.
		instance =this;
		// Read from the manifest meta-data "appkey"; gives 0 when missing. setAppKey can override
		// it, but only before the first show.
		appKey = MetaDataReader.getMetaInt(this.context, "appkey");
	}
	
	/** 设置应用key，用于唯一标识一个应用 */
	public void setAppKey(int key){
		this.appKey = key;
	}
	
	/** 设置弹窗广告背景渐变起始颜色 */
	public void setStartbackgroundColor(int color) {
		this.startBackgroundColor = color;
	}

	/** 设置弹窗广告背景渐变结束颜色 */
	public void setEndbackgroundColor(int color) {
		this.endBackgroundColor = color;
	}

	/** 设置弹窗广告位本身的文本颜色 */
	public void setTextColor(int color) {
		this.textColor = color;
	}

	/** 设置弹窗广告背景的Alpha(透明)度量值 */
	public void setBackgroundTransparent(int transparent) {
		this.backgroundTransparent = transparent;
	}

	/**
	 * 设置广告过渡效果
	 * 
	 * @param effect
	 *           过渡效果类型
	 */
	public void setTransition(int effect) {
		this.transition = effect;
	}

	/**
	 * 设置广告位宽度是否自适应屏幕大小
	 * 
	 * @param autoFit
	 */
	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	/**
	 * 设置悬浮窗广告真实尺寸
	 * 
	 * @param width
	 *            宽度 取值区间为[600,640]
	 * @param height
	 *            高度 取值区间为[76,96]
	 */
	public void setBannerSize(float width, float height) {
		// Out-of-range values are clamped instead of rejected. For example, (500, 100) becomes 600
		// × 96, while (620, 80) is kept as given.
		if (width >= 600 && width <= 640) {
			AdConfig.designWidth = width;
		}
		if (height >= 76 && height <= 96) {
			AdConfig.designHeight = height;
		}
		if(width < 600){
			AdConfig.designWidth   = 600;
		}
		if(width > 640){
			AdConfig.designWidth = 640;
		}
		if(height < 76){
			AdConfig.designHeight = 76;
		}
		if(height > 96){
			AdConfig.designHeight = 96;
		}
	}
	/**
	 * 悬浮窗广告核心功能，显示广告悬浮窗
	 */
	public void show() {
		Util.info("SuspensionAdView","mSuspensionAdView is show()");
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int widthPixels = 0;
		AdConfig.orientation = this.context.getResources().getConfiguration().orientation;
		// Landscape uses the display height and portrait uses the width, so the base width comes
		// from the shorter side. An undefined orientation falls back to 320.
		if (AdConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			widthPixels = display.getHeight();
		} else if (AdConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			widthPixels = display.getWidth();
		} else {
			widthPixels = 320;
		}

		if (this.autoFit) {
			this.width = display.getWidth();

		} else {
			this.width = widthPixels;
		}
		// 设计宽度小于640时，按比例减去差值
		if (AdConfig.designWidth < 640 && AdConfig.designWidth >= 600) {
			
			this.width -= (640 - AdConfig.designWidth)
					* (display.getHeight() / 320);
		} 
		
		// The height follows the design aspect ratio of the base width, plus 2: 96/640 × 480 + 2 =
		// 74. It is capped at 100.
		this.height = (int) (AdConfig.designHeight/AdConfig.designWidth* widthPixels + 2);
		if (this.height >= 100) {
			this.height = 100;//防止高度过高
		}
		// 广告视图按悬浮窗尺寸排版
		AdConfig.widthPx = this.width;
		AdConfig.heightPx = this.height;
	
		// The AdView is built only on the first show; later calls reuse it with the settings and
		// key captured then.
		if(this.adView==null){
			this.adView = new AdView(this.context,this.appKey, this.startBackgroundColor, this.endBackgroundColor, this.textColor, this.backgroundTransparent, this.transition, this.autoFit);
		}
		
		// 纵坐标加上状态栏高度
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is measured in the decor view's window, so it is taken at show time.
		int sbHeight = frame.top;
		// frame.top is the status bar height, so the y offset is measured below it.
		instance.offsetY = sbHeight + this.y;
		
		instance.setWidth(this.width);
		instance.setHeight(this.height);
		instance.setContentView(this.adView);
		// Each call uses a new Timer thread. The popup appears no earlier than 1.5 s later,
		// through showWhenVisible.
		Timer timer = new Timer();
		timer.schedule(new ShowTask(this), 1500L);
	}

	/**
	 * 关闭悬浮窗广告 立即关闭悬浮窗广告
	 */
	public void close() {
		/* 判断悬浮窗不为空且当前显示 */
		if (instance != null && instance.isShowing()) {
			try {
				Util.info("SuspensionAdView","mSuspensionAdView is closed");
				instance.dismiss();
			} catch (Exception e) {
				instance = null;
			}
		}
	}
	/**
	 * 父View可见时显示悬浮窗，否则稍后重试
	 */
	final void showWhenVisible() {
		
		// A parent that is not on screen reschedules after 1.5 s.
		if (this.parentView.isShown()) {
			// NO_GRAVITY places the popup at offsetX/offsetY, where offsetY already includes the
			// status bar height.
			instance.showAtLocation(parentView, Gravity.NO_GRAVITY, this.offsetX, this.offsetY);
		} else {
			Timer timer = new Timer();
			timer.schedule(new ShowTask(this), 1500L);
		}
	}
	
	private static SuspensionAdView instance = null;
	/**
	 * 设置广告事件监听
	 */
	public void setOnAdListenerEx(AdListenerEx adListener) {
		// Stored in Util rather than on this object, so it is shared by every ad view and replaced
		// by the next call.
		Util.adListenerEx = adListener;
	}

	Handler handler = new SuspensionHandler(this);
	
	/** timer called */
	@Override
	public void run() {
		showWhenVisible();
	}
}
