/*
 * Activity for an app's detail page; its page logic lives in ApkDetailsInfoActivityProxy, supplied
 * through createProxy.
 */
package com.md.videokernal.view;

import com.md.videokernal.view.proxy.ActivityProxy;
import com.md.videokernal.view.proxy.ApkDetailsInfoActivityProxy;

public class ApkDetailsInfoActivity extends ProxyActivity {

	@Override
	protected ActivityProxy createProxy() {
		return new ApkDetailsInfoActivityProxy(this);
	}
}
