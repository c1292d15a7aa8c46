package com.md.videokernal.view.proxy;

import android.app.Activity;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.bk;
import com.md.videokernal.f.g;

public class ShowImgActivityProxy extends ActivityProxy {
	private g iShowImgControler = null;

	public ShowImgActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		// Sets the layout before building bk, which runs against this activity.
		getActivity().setContentView(TransactionProcessor.getInstance(getActivity()).getJmediaRes().getResourceWraper().getLayout(
				"activity_show_img"));
		iShowImgControler = new bk(getActivity());
	}
}
