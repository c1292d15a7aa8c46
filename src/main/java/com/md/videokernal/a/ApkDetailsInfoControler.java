/*
 * Sets up the app details screen: ViewInstanceManager finds the views, ApkContentTextManager fills
 * them in bindData and then receives the clicks and scroll events wired here. Data is bound before
 * any listener is attached.
 */
package com.md.videokernal.a;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.md.videokernal.f.IApkDetailsInfoControler;
import com.md.videokernal.model.ApkContentTextManager;
import com.md.videokernal.model.ViewInstanceManager;
import com.md.videokernal.transaction.TransactionProcessor;

/**
 * 应用详情页控制器：绑定数据，把点击和滚动交给 ApkContentTextManager
 */
public class ApkDetailsInfoControler implements IApkDetailsInfoControler {
	private Activity mActivity;
	private ViewInstanceManager viewInstanceManager;
	private ApkContentTextManager apkContentTextManager;

	public ApkDetailsInfoControler(Activity activity) {
		mActivity = activity;
		viewInstanceManager = new ViewInstanceManager(activity);
		apkContentTextManager = new ApkContentTextManager(viewInstanceManager);
		apkContentTextManager.bindData();
		initListener();
	}

	private void initListener() {
		// 更多、返回由 ApkContentTextManager.onClick 按 id 分派
		viewInstanceManager.getTextViewMoreContent().setOnClickListener(apkContentTextManager);
		// The back view is found by its resource name through the resource wrapper rather than by
		// a generated id.
		mActivity.findViewById(TransactionProcessor.getInstance(mActivity).getJmediaRes()
				.getResourceWraper().getId("tvApkDetailsBack")).setOnClickListener(apkContentTextManager);
		viewInstanceManager.getTextViewApkInstall().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads isInterupt at click time, false when the extra is absent, and passes it on
				// unchanged.
				apkContentTextManager.downLoadApkToInstall(
						mActivity.getIntent().getBooleanExtra("isInterupt", false));
			}
		});
		// 滚过顶部两块后显示浮动标题
		viewInstanceManager.getScrollview().setOnScrollChangeListener(new View.OnScrollChangeListener() {

			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The offsets are not passed on; showApkTitleByScroll runs on every scroll change.
				apkContentTextManager.showApkTitleByScroll();
			}
		});
	}
}
