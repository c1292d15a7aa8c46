/*
 * Activity whose page logic lives in DialogActivityProxy, supplied through createProxy.
 */
package com.md.videokernal.view;

import com.md.videokernal.view.proxy.ActivityProxy;
import com.md.videokernal.view.proxy.DialogActivityProxy;

public class DialogActivity extends ProxyActivity {

	@Override
	protected ActivityProxy createProxy() {
		return new DialogActivityProxy(this);
	}
}
