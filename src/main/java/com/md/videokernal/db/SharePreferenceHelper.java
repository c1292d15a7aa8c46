/*
 * Keeps one instance bound to the application context over the private preferences file
 * lmvideo_sp. Missing keys read as 0 or as the empty string, and writes use apply, which returns
 * without waiting for the disk.
 */
package com.md.videokernal.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量的键值存储
 */
public class SharePreferenceHelper {
	private static SharePreferenceHelper mInstance = null;
	private Context mContext;
	private SharedPreferences mPreferences;

	private SharePreferenceHelper(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences("lmvideo_sp", Context.MODE_PRIVATE);
	}

	public static synchronized SharePreferenceHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the instance.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new SharePreferenceHelper(app);
		}
		return mInstance;
	}

	public int getValueByIntName(String name) {
		return mPreferences.getInt(name, 0);
	}

	public void setVauleByInt(String name, int value) {
		mPreferences.edit().putInt(name, value).apply();
	}

	public String getValueByStringName(String name) {
		return mPreferences.getString(name, "");
	}

	public void setVauleByString(String name, String value) {
		mPreferences.edit().putString(name, value).apply();
	}
}
