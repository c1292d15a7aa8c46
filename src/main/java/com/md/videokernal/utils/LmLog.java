package com.md.videokernal.utils;

import android.util.Log;

/**
 * Logs at info level with the tag prefixed, so image becomes videokernalimage.
 */
public class LmLog {

	public static void i(String tag, String msg) {
		Log.i("videokernal" + tag, msg);
	}
}
