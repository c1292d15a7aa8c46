/*
 * Base for page logic driven by a hosting Activity, which passes itself in and forwards callbacks.
 * Only onCreate must be implemented; the other lifecycle, key and configuration hooks do nothing
 * by default.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * 页面逻辑的基类：宿主 Activity 把生命周期和按键转给它
 */
public abstract class ActivityProxy {
	private Activity mActivity;

	public ActivityProxy(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public abstract void onCreate();

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** 返回 true 表示按键已处理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the host fall back to the Activity's own key handling.
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}
}
