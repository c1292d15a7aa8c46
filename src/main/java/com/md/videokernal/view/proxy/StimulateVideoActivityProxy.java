/*
 * Routes one host activity to one of five screens chosen by the intent's "activity_type" string:
 * stimulate video, interstitial video, apk details, HTML page, or API image. onCreate fetches the
 * shared JMediaResources first. Each goto method then sets the orientation, the layout and the
 * matching controller, and finishes the activity when setup yields no task. Later lifecycle calls
 * forward to whichever controllers exist, gated by mTaskId.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.ApiImgControler;
import com.md.videokernal.controler.InterstitialVideoControler;
import com.md.videokernal.controler.StimulateVideoControler;
import com.md.videokernal.a.ApiPlayControler;
import com.md.videokernal.a.ApkDetailsInfoControler;
import com.md.videokernal.controler.ApkImgDetailContorler;
import com.md.videokernal.a.HtmlPageControler;
import com.md.videokernal.f.IApkDetailsInfoControler;
import com.md.videokernal.interfaces.IInterstitialVideoControler;
import com.md.videokernal.interfaces.IStimulateVideoControler;
import com.md.videokernal.utils.JMediaResources;

public class StimulateVideoActivityProxy extends ActivityProxy {
	/**
	 * Gates lifecycle forwarding. A value of -1 skips the stimulate controller, while -1 and -2
	 * forward to mApiPlayControl. Any other value, including the default 0, forwards only to the
	 * stimulate controller.
	 */
	private int mTaskId;
	IStimulateVideoControler iStimulateVideoControler = null;
	private ApiPlayControler mApiPlayControl = null;
	private IInterstitialVideoControler iInterstitialVideoControler = null;
	private IApkDetailsInfoControler iApkDetailsInfoControler = null;
	private ApkImgDetailContorler imgControl = null;
	private HtmlPageControler htmlPageControl = null;
	private JMediaResources mJmediaRes = null;

	public StimulateVideoActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		mJmediaRes = TransactionProcessor.getInstance(getActivity()).getJmediaRes();
		Intent intent = getActivity().getIntent();
		// A null intent finishes at once. An "activity_type" that matches none of the five values
		// sets no layout and leaves the activity open. A missing extra yields null, so the first
		// equals call throws NullPointerException.
		if (intent != null) {
			String activityType = intent.getStringExtra("activity_type");
			if (activityType.equals("stimulate")) {
				gotoStimulateActivity();
			}else if (activityType.equals("interstitial")) {
				gotoInterstitialActiivty();
			}else if (activityType.equals("apkdetail")) {
				gotoApkDetail();
			}else if (activityType.equals("htmlpage")) {
				gotoHtmlPage();
			}else if (activityType.equals("apiimg")) {
				gotoApiImg();
			}
		}else{
			getActivity().finish();
		}
	}

	private void gotoStimulateActivity() {
		// Defaults to true. Landscape is requested only when the screen is portrait now, and
		// portrait only when it is landscape; a matching orientation requests nothing.
		boolean isLandscape = getActivity().getIntent().getBooleanExtra("isLandscape", true);
		if (isLandscape) {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		// setFullScreen() runs before the layout exists and setView() after it; keep setContentView between them.
		iStimulateVideoControler = new StimulateVideoControler(getActivity(), isLandscape);
		iStimulateVideoControler.setFullScreen();
		
		getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("activity_stimulate_video"));
		iStimulateVideoControler.setView();
		
		// Exceptions from setData() are discarded, so the check below still decides whether to close.
		try {
			iStimulateVideoControler.setData();
		} catch (Exception e) {
		}
		// The screen is closed when getTaskItem() is null or its getVideo_task_id() is 0.
		if (iStimulateVideoControler.getTaskItem() == null
				|| iStimulateVideoControler.getTaskItem().getVideo_task_id() == 0) {
			getActivity().finish();
		}
	}

	private void gotoInterstitialActiivty() {
		// Unlike gotoStimulateActivity, a missing extra here means portrait.
		boolean isLandscape = getActivity().getIntent().getBooleanExtra("isLandscape", false);
		// The player is only built once the screen already has the wanted orientation
		if (isLandscape && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// A pass that has to request a rotation sets no layout and builds no player.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isLandscape) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			iInterstitialVideoControler = new InterstitialVideoControler(getActivity(), isLandscape);

			// setFullScreen runs before setContentView and the controller's onCreate after it, the
			// same order as the stimulate path.
			iInterstitialVideoControler.setFullScreen();

			getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("activity_interstitial_video"));

			iInterstitialVideoControler.onCreate();
			// The screen is closed when no getTaskItem() result is available after setup.
			if (iInterstitialVideoControler.getTaskItem() == null) {
				getActivity().finish();
			}
		}
	}
	
	private void gotoApkDetail() {
		// The window feature and full-screen flags are set before any setContentView below,
		// because requestWindowFeature fails once content exists.
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int is_detail = getActivity().getIntent().getIntExtra(
				"is_detail", 0);
		// Works like ApkDetailsInfoActivityProxy.onCreate, except that isLandscape defaults to
		// false and no package-name check is made. Landscape shows image details in mode 2.
		// Portrait shows app details when is_detail is 0 and image details in mode 1 otherwise.
		boolean isLandscape = getActivity().getIntent().getBooleanExtra("isLandscape", false);
		if (isLandscape) {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			getActivity().setContentView(
					mJmediaRes.getResourceWraper().getLayout("activity_img_details"));
			imgControl = new ApkImgDetailContorler(getActivity(), 2);
		}else {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (is_detail == 0) {
				getActivity().setContentView(
						mJmediaRes.getResourceWraper().getLayout("activity_apk_details_info"));
				iApkDetailsInfoControler = new ApkDetailsInfoControler(getActivity());
			}else {
				getActivity().setContentView(
						mJmediaRes.getResourceWraper().getLayout("activity_img_details"));
				imgControl = new ApkImgDetailContorler(getActivity(), 1);
			}
		}
	}
	
	private void gotoHtmlPage() {
		// HtmlPageControler receives the activity with no layout set here, and gotoApiImg does the
		// same with ApiImgControler.
		htmlPageControl = new HtmlPageControler(getActivity());
	}
	
	private void gotoApiImg() {
		new ApiImgControler(getActivity());
	}

	@Override
	public void onResume() {
		// Example: with mTaskId 0 only the stimulate controller resumes. With -2 it resumes along
		// with a non-null mApiPlayControl, and with -1 only mApiPlayControl resumes.
		if (mTaskId != -1 && iStimulateVideoControler != null) {
			iStimulateVideoControler.onResume();
		}

		if (mTaskId == -1 || mTaskId == -2) {
			if (mApiPlayControl != null) {
				mApiPlayControl.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// releaseMediaPlayer() runs before unRegisterReceiver() on teardown. Both are skipped for task id -1.
		if (mTaskId != -1 && iStimulateVideoControler != null) {
			iStimulateVideoControler.releaseMediaPlayer();
			iStimulateVideoControler.unRegisterReceiver();
		}
		// The interstitial controller is released whatever the value of mTaskId.
		if (iInterstitialVideoControler != null) {
			iInterstitialVideoControler.releaseMediaPlayer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Toast.makeText(getActivity(), "菜单", Toast.LENGTH_LONG).show();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onRestart() {
		if (mTaskId != -1 && iStimulateVideoControler != null) {
			iStimulateVideoControler.onRestart();
		}

		// Only exceptions from the mApiPlayControl branch are discarded. The stimulate onRestart
		// call above sits outside the try and can still throw.
		try {
			if (mTaskId == -1 || mTaskId == -2) {
				if (mApiPlayControl != null) {
					mApiPlayControl.onRestart();
				}
			}
		} catch (Exception e) {
		}
	}

	public void onConfigurationChanged() {
	}
}
