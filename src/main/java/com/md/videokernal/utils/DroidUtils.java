/*
 * Static helpers that hand an APK to the installer or a URL to a browser through ACTION_VIEW
 * intents, read screen size and archive metadata, and check for a task's video file, an installed
 * package or a downloaded APK. The two intent helpers add FLAG_ACTIVITY_NEW_TASK so a non-activity
 * context can start them. startActivity throws ActivityNotFoundException when no app handles the
 * intent.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.md.videokernal.model.TaskItemModel;

import java.io.File;
import java.util.HashMap;

/**
 * 与系统打交道的工具：安装、浏览器、屏幕尺寸、安装包信息
 */
public class DroidUtils {

	/** 把安装包交给系统安装器 */
	public static void installAPk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 用浏览器打开网址 */
	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 屏幕像素尺寸："width"、"height" */
	public static HashMap<String, Integer> getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("width", dm.widthPixels);
		map.put("height", dm.heightPixels);
		return map;
	}

	/**
	 * 读安装包：可读时填 info[0] 包名、info[1] versionName、info[2] 应用名，返回 true；
	 * 文件不在或不完整返回 false
	 */
	public static boolean apkInfo(String path, Context context, String[] info) {
		PackageManager pm = context.getPackageManager();
		// Flags 0 asks only for basic package data; null means the file is missing or is not a
		// readable archive.
		PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
		if (pi == null || pi.applicationInfo == null) {
			return false;
		}
		ApplicationInfo ai = pi.applicationInfo;
		// 不设路径的话 loadLabel 找不到安装包里的资源
		ai.sourceDir = path;
		ai.publicSourceDir = path;
		// info needs at least three slots; a shorter array throws ArrayIndexOutOfBoundsException
		// here.
		info[0] = pi.packageName;
		info[1] = pi.versionName;
		info[2] = ai.loadLabel(pm).toString();
		return true;
	}

	/** 任务的视频文件是否已在本地 */
	public static boolean isVideoExist(TaskItemModel task) {
		String path = task.getVideo_download_path();
		// An empty path, a directory or a missing file all give false.
		return path != null && !path.equals("") && new File(path).isFile();
	}

	/** 这个包是否已安装 */
	public static boolean checkPackageInstalled(Context context, String pkgName) {
		// Null or empty names return false without asking the package manager.
		if (pkgName == null || pkgName.equals("")) {
			return false;
		}
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// becomes false.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 下完的安装包是否已在本地 */
	public static boolean isApkDownload(Context context, TaskItemModel task) {
		return FileHelper.isApkExist(context, task);
	}
}
