package com.md.videokernal.utils;

import android.content.Context;

/**
 * Stand-in: InterstitialVideoControler only constructs it and calls none of its members, so it
 * keeps the context and nothing more.
 */
public class DialogHelper {
	private Context mContext;

	public DialogHelper(Context context) {
		mContext = context;
	}
}
