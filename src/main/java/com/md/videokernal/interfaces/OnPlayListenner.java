/*
 * Callbacks for playback finish, failure with a message, download action and detail close.
 */
package com.md.videokernal.interfaces;

/**
 * 宿主应用实现，接收广告播放的结果
 */
public interface OnPlayListenner {

	void onPlayFinish();

	void onPlayFail(String msg);

	void onDownloadAction();

	void onVideoDetailClose();
}
