/*
 * Sets up a details screen inside the activity it wraps. onCreate reads the launching intent's
 * "isLandscape" and "is_detail" extras to choose an orientation and a layout, then builds the
 * controller that drives that layout. Layouts are looked up by name through the shared
 * JMediaResources from TransactionProcessor, so onCreate must run before anything uses them. Back
 * is consumed, Home is reported unhandled, and configuration changes are ignored.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Window;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.ApkDetailsInfoControler;
import com.md.videokernal.controler.ApkImgDetailContorler;
import com.md.videokernal.f.IApkDetailsInfoControler;
import com.md.videokernal.utils.JMediaResources;

public class ApkDetailsInfoActivityProxy extends ActivityProxy{
	
	/**
	 * Set only on the portrait path when is_detail is 0; otherwise it stays null.
	 */
	private IApkDetailsInfoControler iApkDetailsInfoControler = null;
	
	/**
	 * Built with mode 2 on the landscape path and mode 1 on the portrait path when is_detail is
	 * nonzero.
	 */
	private ApkImgDetailContorler imgControl;

	private JMediaResources mJmediaRes = null;

	public ApkDetailsInfoActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		// The no-title feature must be requested before any setContentView call below; the platform throws
		// once content has been added.
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mJmediaRes = TransactionProcessor.getInstance(getActivity()).getJmediaRes();
		int is_detail = getActivity().getIntent().getIntExtra(
				"is_detail", 0);
		// A missing "isLandscape" extra counts as true, so the image-details layout in mode 2 is
		// the default.
		boolean isLandscape = getActivity().getIntent().getBooleanExtra("isLandscape", true);
		if (isLandscape) {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("activity_img_details"));
			imgControl = new ApkImgDetailContorler(getActivity(), 2);
		}else {
			String pName = getActivity().getPackageName();
			// If the host package name contains either listed name, landscape is requested here.
			// The check below still requests portrait when the current configuration is landscape,
			// and that later request is the last one made.
			if (pName.contains("com.minitech.miniworld")|| pName.contains("com.wepie.snake.baidu")) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// is_detail defaults to 0, which selects the app-details layout. Any other value shows
			// the image-details layout in mode 1.
			if (is_detail == 0) {
				getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("activity_apk_details_info"));
				iApkDetailsInfoControler = new ApkDetailsInfoControler(getActivity());
			}else {
				getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("activity_img_details"));
				imgControl = new ApkImgDetailContorler(getActivity(), 1);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true, so it never closes this screen. Home returns false, and every other
		// key goes to ActivityProxy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	

}
