/*
 * Shows the "activity_show_img" layout, fetched by name from the shared JMediaResources, and hands
 * the activity to a ShowImgControler that drives it.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.ShowImgControler;
import com.md.videokernal.f.IShowImgControler;

public class ShowImgActivityProxy extends ActivityProxy {
	private IShowImgControler iShowImgControler = null;

	public ShowImgActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		// Sets the layout before building ShowImgControler, which runs against this activity.
		getActivity().setContentView(TransactionProcessor.getInstance(getActivity()).getJmediaRes().getResourceWraper().getLayout(
				"activity_show_img"));
		iShowImgControler = new ShowImgControler(getActivity());
	}
}
