/*
 * Callback for the install report: success carries the three posted values, and failure carries
 * none.
 */
package com.selrafen;

/**
 * 安装上报结果监听。
 */
public interface PostDataListener {
	void onSuccess(String pkgName, String adid, String downloaduri);

	void onFailure();
}
