/*
 * Callback that a view implements to receive the view id of a clicked ad body, from which
 * AdView.open finds the body.
 */
package com.selrafen;

/**
 * 广告点击监听，id为被点击广告体的视图id（256 + 广告体序号）。
 */
public interface AdListener {
	void OnClickAd(int id);
}
