/*
 * Forwards the restart and resume lifecycle calls to the player given at construction, and holds
 * no other state.
 */
package com.md.videokernal.a;

import com.md.videokernal.interfaces.IVideoPlayer;

/**
 * 接口视频播放的恢复控制：回到前台时转给它驱动的播放器
 */
public class ApiPlayControler {
	private IVideoPlayer mVideoPlayer;

	public ApiPlayControler(IVideoPlayer videoPlayer) {
		mVideoPlayer = videoPlayer;
	}

	/** 从后台回来（onRestart）时调用 */
	public void onRestart() {
		mVideoPlayer.onHomeRestart();
	}

	/** onResume 时调用 */
	public void onResume() {
		mVideoPlayer.onResume();
	}
}
