/*
 * Encodes text as unpadded URL-safe Base64 of its UTF-8 bytes and decodes it back; "hi" encodes to
 * "aGk".
 */
package com.md.videokernal.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 协议的编码：请求的 param 值和服务器的应答都是 UTF-8 文本的 URL 安全 Base64
 */
public class DataCodeUtil {

	public static String dataEncode(String data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data.getBytes(StandardCharsets.UTF_8));
	}

	/** 解不开时返回 "" */
	public static String dataDeCode(String data) {
		try {
			// Trim drops a trailing newline; padding is optional, and invalid characters give "".
			return new String(Base64.getUrlDecoder().decode(data.trim()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
