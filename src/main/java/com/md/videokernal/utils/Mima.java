/*
 * jieMi returns an empty string for any value and key.
 */
package com.md.videokernal.utils;

/**
 * 代替被隐藏的解码器，什么也不解码
 */
public class Mima {

	public static String jieMi(String value, int key) {
		return "";
	}
}
