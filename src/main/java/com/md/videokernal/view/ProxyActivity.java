/*
 * Hosts an ActivityProxy: subclasses supply it from createProxy, which onCreate calls once after
 * super.onCreate. Lifecycle and configuration callbacks then forward to the proxy after the
 * framework's own handling, while key presses reach the proxy before the default handling.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.md.videokernal.view.proxy.ActivityProxy;

/**
 * 承载一个 ActivityProxy 的 Activity，把生命周期和按键转给它
 */
public abstract class ProxyActivity extends Activity {
	private ActivityProxy mProxy;

	protected abstract ActivityProxy createProxy();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The proxy exists only from here on, so every forwarded callback relies on onCreate
		// having run first.
		mProxy = createProxy();
		mProxy.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mProxy.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mProxy.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mProxy.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The proxy sees the key first; the default Activity handling runs only when it returns
		// false.
		return mProxy.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mProxy.onConfigurationChanged(newConfig);
	}
}
