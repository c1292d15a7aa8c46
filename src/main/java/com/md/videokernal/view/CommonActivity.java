/*
 * Activity whose page logic lives in CommonActivityProxy, supplied through createProxy.
 */
package com.md.videokernal.view;

import com.md.videokernal.view.proxy.ActivityProxy;
import com.md.videokernal.view.proxy.CommonActivityProxy;

public class CommonActivity extends ProxyActivity {

	@Override
	protected ActivityProxy createProxy() {
		return new CommonActivityProxy(this);
	}
}
