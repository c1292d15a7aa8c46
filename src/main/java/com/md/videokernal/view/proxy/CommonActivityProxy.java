/*
 * Hosts a full-screen list screen. onCreate hides the title, sets the full-screen flags and
 * inflates "activity_videolist" by name from the shared JMediaResources. It then hands the
 * activity to VideoListControler together with the intent's "showtype" value.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.VideoListControler;
import com.md.videokernal.utils.JMediaResources;

public class CommonActivityProxy extends ActivityProxy {
	private JMediaResources mJmediaRes = null;

	public CommonActivityProxy(Activity activity) {
		super(activity);
	}
	

	@Override
	public void onCreate() {
		// The title feature is requested before setContentView because the platform rejects window
		// features once content has been added.
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mJmediaRes = TransactionProcessor.getInstance(getActivity()).getJmediaRes();
		getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("activity_videolist"));
		// A missing "showtype" passes 0 to VideoListControler as the column value.
		int colum = getActivity().getIntent().getIntExtra("showtype", 0);
		new VideoListControler(getActivity(), colum);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so it cannot finish this screen. Home returns false, and other keys
		// fall through to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
