/*
 * Runs each request on a new worker thread: the URL is the stored server_url setting plus the
 * request page, the body is posted through HttpUtils, and the reply text goes to the callback's
 * updateView on the main looper. HttpUtils returns an empty string on failure, so the callback
 * gets "" rather than an exception.
 */
package com.md.videokernal.http;

import android.content.Context;
import android.os.Handler;

import com.md.videokernal.db.DbManager;

/**
 * 在后台线程把请求的数据提交到服务器地址加页面，再在主线程把应答交给回调
 */
public class HttpAsyncTask {
	private Context mContext;
	private ResponseCallBack<?> mCallBack;

	public HttpAsyncTask(Context context, String title, ResponseCallBack<?> callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	public void execute(final RequestInfo request) {
		// Bound to the main looper before the worker starts, so updateView runs on the UI thread.
		final Handler handler = new Handler(mContext.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = DbManager.getInstance(mContext).getSettingValue("server_url") + request.getPage();
				final String result = HttpUtils.executeHttpPost(url, request.getData());
				handler.post(new Runnable() {
					@Override
					public void run() {
						mCallBack.updateView(result);
					}
				});
			}
		}).start();
	}
}
