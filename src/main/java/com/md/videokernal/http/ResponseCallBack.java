/*
 * Receives the raw response text; updateView gets an empty string when the request failed.
 */
package com.md.videokernal.http;

/**
 * 请求的回调；updateView 在主线程收到服务器的应答
 */
public interface ResponseCallBack<T> {

	T getReturn(String responseContent);

	boolean updateView(String result);
}
