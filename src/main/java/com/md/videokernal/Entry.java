/*
 * Saves the server URL under the settings key server_url, registers a receiver so that an
 * "update_data_action" broadcast makes the HTTP layer upload data, and then starts the ad pull.
 * The two show methods store the caller's listener in a static field and start the screen at index
 * 0 or 1 of the ';'-separated class list, with the type in the activity_type extra.
 */
package com.md.videokernal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.http.HttpManager;
import com.md.videokernal.interfaces.OnPlayListenner;

/**
 * 宿主应用的入口：初始化后从服务器拉取广告，再按需打开激励视频或插屏视频
 */
public class Entry {
	/**
	 * Holds only the listener of the latest show call; each call replaces it, and it is null until
	 * the first call.
	 */
	private static OnPlayListenner mListener = null;

	private static BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			HttpManager.getInstance(context).upLoadData();
		}
	};

	/** serverUrl 为广告服务器地址，以 / 结尾，http 层向它加页面名提交 */
	public static void init(Context context, String serverUrl) {
		// Everything below uses the application context, so the receiver registration is tied to
		// the application and not to the caller.
		Context app = context.getApplicationContext();
		DbManager.getInstance(app).setSettingValue("server_url", serverUrl);
		app.registerReceiver(mUpdateReceiver, new IntentFilter("update_data_action"));
		// The pull starts only after the URL is saved in the settings.
		HttpManager.getInstance(app).pullAdData();
	}

	/**
	 * Returns whatever the latest show call stored, including null.
	 */
	public static OnPlayListenner getmListener() {
		return mListener;
	}

	/** 激励视频 */
	public static void showStimulateVideo(Context context, OnPlayListenner listener) {
		startVideo(context, listener, 0, "stimulate");
	}

	/** 插屏视频 */
	public static void showInterstitialVideo(Context context, OnPlayListenner listener) {
		startVideo(context, listener, 1, "interstitial");
	}

	private static void startVideo(Context context, OnPlayListenner listener, int index, String type) {
		mListener = listener;
		try {
			// Index 0 gives StimulateVideoActivity and 1 gives InterstitialVideoActivity; if the
			// class cannot be loaded, the trace is printed and the listener stays set even though
			// no screen opens.
			Intent intent = new Intent(context, Class.forName(Consts.ACTIVITY_CLASS_NAME.split(";")[index]));
			intent.putExtra("activity_type", type);
			// Required because the context may be an application rather than an activity, as in
			// the example host.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
