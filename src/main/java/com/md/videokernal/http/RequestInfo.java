/*
 * Immutable pair: the page path appended to the server address, and the form body posted there.
 */
package com.md.videokernal.http;

/**
 * 一次请求：服务器上的页面和要提交的数据
 */
public class RequestInfo {
	private String page;
	private String data;

	public RequestInfo(String page, String data) {
		this.page = page;
		this.data = data;
	}

	public String getPage() {
		return page;
	}

	public String getData() {
		return data;
	}
}
