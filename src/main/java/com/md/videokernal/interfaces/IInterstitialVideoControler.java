/*
 * Contract for an interstitial video controller: screen setup, lifecycle, playback, countdown,
 * sound toggle, download and questionnaire actions, release, and counters saved for the shown
 * TaskItemModel.
 */
package com.md.videokernal.interfaces;

import com.md.videokernal.model.TaskItemModel;

/**
 * 插屏视频控制接口
 */
public interface IInterstitialVideoControler {

	void onCreate();

	void setView();

	void setData();

	void setFullScreen();

	void setViewClosed();

	void onResume();

	void onRestart();

	void play();

	void pause();

	void startCountDown();

	void settingSound();

	boolean isCloseSound();

	void startDownLoad();

	void openQuestionnaire();

	void release();

	void releaseMediaPlayer();

	TaskItemModel getTaskItem();

	void saveVideoShowCount();

	void saveVideoCompleteCount();

	void saveDownLoadClickCount();
}
