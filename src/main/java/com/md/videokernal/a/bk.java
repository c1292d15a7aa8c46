package com.md.videokernal.a;

import android.app.Activity;
import android.widget.ImageView;

import com.md.videokernal.f.g;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.ImageHelper;

/**
 * 大图页控制器：在 activity_show_img 中显示 intent 的 imgUrl
 */
public class bk implements g {
	private ImageView imageViewShowImg;

	public bk(Activity activity) {
		imageViewShowImg = (ImageView) activity.findViewById(TransactionProcessor.getInstance(activity)
				.getJmediaRes().getResourceWraper().getId("imageViewShowImg"));
		// imgUrl 是任务的截图列表（逗号分隔），显示第一张
		String imgUrl = activity.getIntent().getStringExtra("imgUrl");
		ImageHelper.getInstance(activity).displayImage(imgUrl.split(",")[0], imageViewShowImg);
	}
}
