/*
 * Adds one ImageView per comma-separated URL in the imgUrl extra to the layout's row, in the given
 * order. Each image is as tall as the row and as wide as its scaled image.
 */
package com.md.videokernal.a;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.md.videokernal.f.IShowImgControler;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.ImageHelper;

/**
 * 大图页控制器：把 intent 的 imgUrl（任务的截图列表，逗号分隔）按顺序排成一行，在 activity_show_img 中横向滚动显示
 */
public class ShowImgControler implements IShowImgControler {
	private LinearLayout linearLayoutShowImg;

	public ShowImgControler(Activity activity) {
		linearLayoutShowImg = (LinearLayout) activity.findViewById(TransactionProcessor.getInstance(activity)
				.getJmediaRes().getResourceWraper().getId("linearLayoutShowImg"));
		String imgUrl = activity.getIntent().getStringExtra("imgUrl");
		// Requires the imgUrl extra; "a,b" gives two images, and an empty string still gives one
		// ImageView with an empty URL.
		for (String url : imgUrl.split(",")) {
			ImageView imageView = new ImageView(activity);
			// With adjustViewBounds each view's width follows the image's aspect ratio at full row
			// height.
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			linearLayoutShowImg.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageHelper.getInstance(activity).displayImage(url, imageView);
		}
	}
}
