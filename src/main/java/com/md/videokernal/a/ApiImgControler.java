/*
 * Builds the screen in code as a single black ImageView that fits the image from the imgUrl extra.
 * The url extra is kept for the click, which opens it in the browser and then finishes the
 * activity.
 */
package com.md.videokernal.a;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.ImageHelper;

/**
 * 图片广告页（activity_type apiimg）：全屏显示 intent 的 imgUrl，点击用浏览器打开 url 并关闭页面
 */
public class ApiImgControler {
	private Activity mActivity;
	private String mUrl;

	public ApiImgControler(Activity activity) {
		mActivity = activity;
		mUrl = activity.getIntent().getStringExtra("url");
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DroidUtils.openBrowser(mActivity, mUrl);
				mActivity.finish();
			}
		});
		activity.setContentView(imageView);
		// The image is requested only after the view is set as content.
		ImageHelper.getInstance(activity).displayImage(activity.getIntent().getStringExtra("imgUrl"), imageView);
	}
}
