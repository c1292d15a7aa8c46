/*
 * Readiness checks: ad readiness comes from DbManager, video presence from FileDownloadManager's
 * file for a URL, and image presence from a file under play/img.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.os.Environment;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;

import java.io.File;

/**
 * 广告就绪与本地文件的检查
 */
public class LmUtil {

	/** 下一个广告是否就绪（查询时可能顺带开始下载缺失的视频） */
	public static boolean isNextAdReady(Context context) {
		return DbManager.getInstance(context).getIsNextAdReady();
	}

	/** 这个地址的视频是否已在 play/video 下 */
	public static boolean isVideoExist(String url) {
		return FileDownloadManager.getVideoFile(url).isFile();
	}

	/** play/img/<name> 是否存在，name 可以以 / 开头 */
	public static boolean isImgExist(String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/play/img");
		// File(dir, name) joins with a single separator even when name starts with /.
		return new File(dir, name).isFile();
	}
}
