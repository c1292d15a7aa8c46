/*
 * Keeps one JMediaResources, built with the singleton from the application context, so resource
 * names resolve against the app package.
 */
package com.md.videokernal.transaction;

import android.content.Context;

import com.md.videokernal.utils.JMediaResources;

/**
 * 持有应用的资源访问对象
 */
public class TransactionProcessor {
	private static TransactionProcessor mInstance = null;
	private Context mContext;
	private JMediaResources mJmediaRes;

	private TransactionProcessor(Context context) {
		mContext = context;
		mJmediaRes = new JMediaResources(context);
	}

	public static synchronized TransactionProcessor getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Replaced when the application context differs.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new TransactionProcessor(app);
		}
		return mInstance;
	}

	public JMediaResources getJmediaRes() {
		return mJmediaRes;
	}
}
