/*
 * Holds only the context passed to its constructor and has no other members.
 */
package com.md.videokernal.utils;

import android.content.Context;

/**
 * 对话框帮助类：InterstitialVideoControler 只创建它，不调用它的成员，所以它只保存 context
 */
public class DialogHelper {
	private Context mContext;

	public DialogHelper(Context context) {
		mContext = context;
	}
}
