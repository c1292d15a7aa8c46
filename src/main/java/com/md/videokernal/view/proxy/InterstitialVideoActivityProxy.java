/*
 * Acts as a pass-through. onCreate retargets the launching intent to the first class named in the
 * semicolon-separated Consts.ACTIVITY_CLASS_NAME, starts it with the same extras, and finishes
 * itself. The other lifecycle hooks forward to the interstitial controller only when that field is
 * non-null, and otherwise do just the ActivityProxy work.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.md.videokernal.Consts;
import com.md.videokernal.interfaces.IInterstitialVideoControler;

public class InterstitialVideoActivityProxy extends ActivityProxy{
	private IInterstitialVideoControler iInterstitialVideoControler = null;

	public InterstitialVideoActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		boolean isLandscape = getActivity().getIntent().getBooleanExtra("isLandscape", true);
		String mapping = Consts.ACTIVITY_CLASS_NAME;
		// A mapping with no semicolon splits into a one-element array, so index 0 is either the
		// whole string or its first entry.
		String[] mapStrings = mapping.split(";");
		Intent intent = getActivity().getIntent();
		// Forwards the same intent to the first activity class in the mapping
		try {
			intent.setClass(getActivity(), Class.forName(mapStrings[0]));
			getActivity().startActivity(intent);
			getActivity().finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (iInterstitialVideoControler != null) {
			iInterstitialVideoControler.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (iInterstitialVideoControler != null) {
			iInterstitialVideoControler.releaseMediaPlayer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true so it never closes the screen. Home returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onRestart() {
		if (iInterstitialVideoControler != null) {
			iInterstitialVideoControler.onRestart();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
