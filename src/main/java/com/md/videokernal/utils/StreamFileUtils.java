package com.md.videokernal.utils;

import java.io.File;

/**
 * 文件操作
 */
public class StreamFileUtils {

	/** 把 from 改名为 to（to 已有则被替换），成功返回 true */
	public static boolean renameFile(File from, File to) {
		return from.renameTo(to);
	}
}
