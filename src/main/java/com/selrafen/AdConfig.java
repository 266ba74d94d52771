/*
 * Process-wide mutable settings shared by the ad views: colours, alpha, margin, the service
 * address and the banner geometry. SuspensionAdView.show writes orientation, widthPx and heightPx
 * before it builds an AdView. AdLayout then derives widthRatio, heightRatio and textScale from
 * those sizes and the design size, and ImageAdView reads the results.
 */
package com.selrafen;

import android.graphics.Color;

/**
 * 广告框架配置类。
 *
 */
public final class AdConfig {
	public static String version = "2.0.0.0";
	public static int borderColor = Color.WHITE;
	public static boolean enabled = true;
	public static int startBackgroundColor = Color.rgb(0x41, 0x41, 0x41);// 广告背景色渐变起始颜色，默认为深灰色
	public static int endBackgroundColor = Color.rgb(0x1, 0x1, 0x1);// 广告背景色渐变结束颜色，默认为黑色
	public static int textColor = Color.WHITE;// 广告框文字颜色
	public static int backgroundAlpha = 255;// 背景透明度
	public static int margin = 20;
	public static boolean autoFit = false;// 广告位自适应宽度
	public static String defaultAppKey = "";// 默认APPKEY
	public static String serviceUrl = "http://show.ads.example";// 广告服务地址，所有请求都基于它

	public static int orientation;
	public static boolean backgroundTransparent = false;
	public static float widthPx;
	public static float heightPx;
	/**
	 * Design size in layout units. setBannerSize clamps it to 600–640 wide and 76–96 high.
	 */
	public static float designWidth = 640;
	public static float designHeight = 96;
	public static float widthRatio;
	public static float heightRatio;
	public static float textScale;
	public static int transition = 0;
}
