/*
 * Builds the page in code as a FrameLayout that holds a full-size WebView, with a translucent
 * close label pinned to the top right above it. The url extra is loaded only after the view tree
 * is set as content, and a click on the label finishes the activity.
 */
package com.md.videokernal.a;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.md.videokernal.utils.DensityUtil;

/**
 * 网页页（activity_type htmlpage）：WebView 打开 intent 的 url，右上角“关闭”结束页面（返回键被页面吃掉）
 */
public class HtmlPageControler {
	private Activity mActivity;
	private WebView mWebView;

	public HtmlPageControler(Activity activity) {
		mActivity = activity;
		FrameLayout root = new FrameLayout(activity);
		mWebView = new WebView(activity);
		// 页面内的跳转留在 WebView 里
		mWebView.setWebViewClient(new WebViewClient());
		root.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView closeView = new TextView(activity);
		closeView.setText("关闭");
		closeView.setTextColor(Color.WHITE);
		closeView.setTextSize(16);
		// Black at alpha 0x99, about 60% opaque, so the page shows through the label.
		closeView.setBackgroundColor(0x99000000);
		int padding = DensityUtil.dip2px(activity, 10);
		// 10 dp of padding from DensityUtil on the left and right, and half of that on the top and
		// bottom.
		closeView.setPadding(padding, padding / 2, padding, padding / 2);
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		root.addView(closeView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));

		activity.setContentView(root);
		mWebView.loadUrl(activity.getIntent().getStringExtra("url"));
	}
}
