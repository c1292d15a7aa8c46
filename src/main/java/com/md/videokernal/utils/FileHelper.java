/*
 * Builds play/apk/<package name>.apk under external storage from the task and reports whether a
 * regular file is there; a directory with that name counts as absent.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.os.Environment;

import com.md.videokernal.model.TaskItemModel;

import java.io.File;

/**
 * 下载文件的查找
 */
public class FileHelper {

	/** 下完的安装包 play/apk/<包名>.apk 是否在 */
	public static boolean isApkExist(Context context, TaskItemModel task) {
		File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/play/apk/"
				+ task.getApk_pkg_name() + ".apk");
		return apk.isFile();
	}
}
