/*
 * Reports whether PowerManager says the device is interactive, which is true while the screen is
 * on.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 设备状态
 */
public class MobileUtils {

	/** 屏幕是否亮着（可交互） */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}
}
