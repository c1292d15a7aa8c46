package com.md.videokernal;

public class Consts {

	/**
	 * The screens, separated by ';' and found by index: 0 video screen, 1 interstitial entry,
	 * 2 app details, 3 image, 4 web page, 5 video list, 6 dialogs.
	 */
	public static final String ACTIVITY_CLASS_NAME = "com.md.videokernal.view.StimulateVideoActivity;"
			+ "com.md.videokernal.view.InterstitialVideoActivity;"
			+ "com.md.videokernal.view.ApkDetailsInfoActivity;"
			+ "com.md.videokernal.view.ShowImgActivity;"
			+ "com.md.videokernal.view.StimulateVideoActivity;"
			+ "com.md.videokernal.view.CommonActivity;"
			+ "com.md.videokernal.view.DialogActivity";

	/** 详情页的用户评论，与 names 及图标 m0..m12 一一对应 */
	public static final String[] comments = { "很好玩，停不下来", "画面精美，操作流畅", "推荐给朋友了", "下载很快，安装顺利",
			"玩了一周还是很喜欢", "关卡设计有意思", "适合休闲时玩", "音乐很好听", "比想象中好玩", "简单上手，越玩越有趣",
			"更新很及时", "耗电不多，不卡顿", "五星好评" };

	public static final String[] names = { "小明", "阿杰", "晓雨", "大伟", "丽丽", "老王", "思思", "阿强", "小芳", "浩然",
			"佳佳", "子轩", "婷婷" };
}
