/*
 * Declares a video player driven by a file path and a SurfaceView, with play, pause, completion,
 * restart, resume and release hooks.
 */
package com.md.videokernal.interfaces;

import android.view.SurfaceView;

/**
 * 视频播放控制接口
 */
public interface IVideoPlayer {

	void setVideoFilePath(String ableFilePath);
	
	void setSurfaceHolder(SurfaceView surfaceView);

	void play();
	
	void complete();

	void pause();
	
	void onRestart();

	void onHomeRestart();

	void onResume();	

	void release();
}
