/*
 * Finds the app details page's widgets by resource name. Each getter turns its name into an id
 * through the shared JMediaResources held by TransactionProcessor, then calls findViewById on the
 * activity. Nothing is cached, so every call searches the view tree again. A getter returns null
 * when no view with that id is in the current layout, and a view of another widget type throws
 * ClassCastException at the cast.
 */
package com.md.videokernal.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.JMediaResources;

/**
 * 应用详情页（activity_apk_details_info）的控件，按 id 名字在 Activity 中查找
 */
public class ViewInstanceManager {
	private Activity mActivity;
	/**
	 * Taken from the application-wide TransactionProcessor, so names resolve against the app's own
	 * package.
	 */
	private JMediaResources mJmediaRes;

	public ViewInstanceManager(Activity activity) {
		mActivity = activity;
		mJmediaRes = TransactionProcessor.getInstance(activity).getJmediaRes();
	}

	/**
	 * Resolves the name on every call; getIdentifier returns 0 for an unknown name.
	 */
	private View find(String idName) {
		return mActivity.findViewById(mJmediaRes.getResourceWraper().getId(idName));
	}

	public Context getContext() {
		return mActivity;
	}

	/**
	 * The same object as getContext, typed as Activity.
	 */
	public Activity getActivity() {
		return mActivity;
	}

	public TextView getTextViewMoreContent() {
		return (TextView) find("textViewMoreContent");
	}

	public TextView getTextViewApkInstall() {
		return (TextView) find("textViewApkInstall");
	}

	public ProgressBar getProBarDownLoad() {
		return (ProgressBar) find("proBarDownLoad");
	}

	public TextView getTvPercent3() {
		return (TextView) find("tvPercent3");
	}

	public TextView getTextViewDescriptionContent() {
		return (TextView) find("textViewDescriptionContent");
	}

	public ImageView getImageViewTopApkIcon() {
		return (ImageView) find("imageViewTopApkIcon");
	}

	public TextView getTextViewApkSize() {
		return (TextView) find("textViewApkSize");
	}

	public TextView getTextViewApkDownLoadCount() {
		return (TextView) find("textViewApkDownLoadCount");
	}

	public TextView getTextViewTopApkTitle() {
		return (TextView) find("textViewTopApkTitle");
	}

	public TextView getTextViewApkSlogan() {
		return (TextView) find("textViewApkSlogan");
	}

	/** 滚动后浮出的标题栏里的应用名 */
	public TextView getTvApkTitle() {
		return (TextView) find("tvApkTitle");
	}

	/** 顶部应用信息块 */
	public RelativeLayout getRlContentItem1() {
		return (RelativeLayout) find("rlContentItem1");
	}

	/** 截图块 */
	public RelativeLayout getRlContentItem2() {
		return (RelativeLayout) find("rlContentItem2");
	}

	public ScrollView getScrollview() {
		return (ScrollView) find("scrollview");
	}

	/** 浮动标题栏，初始隐藏 */
	public RelativeLayout getRlApkTitle() {
		return (RelativeLayout) find("rlApkTitle");
	}

	public GridView getGridViewMoreApk() {
		return (GridView) find("gridViewMoreApk");
	}

	/** 评论列表的容器 */
	public LinearLayout getLinearLayout() {
		return (LinearLayout) find("linearLayout");
	}

	/** 放截图行的容器 */
	public RelativeLayout getRelativeLayout() {
		return (RelativeLayout) find("relativeLayout");
	}

	/** 第一条评论（item 布局）的用户名，评论加入前为 null */
	public TextView getitemIconText() {
		return (TextView) find("item_icon_text");
	}

	/** 第一条评论（item 布局）的内容，评论加入前为 null */
	public TextView getitemText() {
		return (TextView) find("item_text");
	}
}
