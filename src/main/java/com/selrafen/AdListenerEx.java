package com.selrafen;

/**
 * 宿主应用的广告事件监听，通过SuspensionAdView.setOnAdListenerEx设置。
 */
public interface AdListenerEx extends AdListener {
}
