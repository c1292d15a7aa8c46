/*
 * Declares the operations of a stimulated video controller: setting data and view, playback and
 * sound, download and detail actions, lifecycle hooks, release, and saving show, completion and
 * download-click counts.
 */
package com.md.videokernal.interfaces;

import com.md.videokernal.model.TaskItemModel;

/**
 * 拟视频控制接口
 */
public interface IStimulateVideoControler {

	void setViewClosed();

	void setData();

	void onResume();

	void onRestart();

	void play();

	void settingSound();

	void startDownLoad();

	void release();

	void setView();

	void setFullScreen();

	void openDetails();

	void unRegisterReceiver();

	boolean isCloseSound();

	void pause();

	// 释放视频
	void releaseMediaPlayer();

	// 任务详情
	TaskItemModel getTaskItem();
	
	void saveVideoShowCount();
	
	void saveVideoCompleteCount();
	
	void saveDownLoadClickCount();
}
