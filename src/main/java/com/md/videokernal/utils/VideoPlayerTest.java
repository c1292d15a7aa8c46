/*
 * Plays one local video file on a SurfaceView through MediaPlayer and reports to the caller's
 * Handler: message 2 the first time playback starts, message 1 about once a second with the
 * remaining whole seconds, and message 0 on completion. Playback begins in surfaceCreated, or in
 * play() when the static set shows the holder's surface already exists, so a new player on the
 * same view can start without waiting for a callback. startPlay builds the player and prepares it
 * asynchronously; onPrepared starts it unless paused, and start() schedules the tick. pause,
 * resume, complete and the surface callbacks share the mPrepared, mStarted, mPaused, mCompleted
 * and mReleased flags.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.md.videokernal.interfaces.IVideoPlayer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 在 SurfaceView 上播放本地视频文件。surface 建好就开始播（也可以 play() 直接开始）。
 * 给 handler 的消息：2 开始播放，1 每秒一次、obj 为剩余秒数（Integer，向上取整），0 播放完毕。
 */
public class VideoPlayerTest implements IVideoPlayer, SurfaceHolder.Callback {
	// surface 已建好的 holder，同一个 SurfaceView 上的新播放器（重播）由此得知可以直接播
	private static final Set<SurfaceHolder> sCreatedHolders = Collections
			.newSetFromMap(new WeakHashMap<SurfaceHolder, Boolean>());

	private Context mContext;
	private SurfaceHolder mHolder;
	private Handler mHandler;
	private String mFilePath;
	private MediaPlayer mMediaPlayer;
	/**
	 * Set only in onPrepared; stop() and pause() are called on the player only once this is true,
	 * and resume() only restarts a prepared player.
	 */
	private boolean mPrepared = false;
	/**
	 * Keeps message 2 to once per instance, even though start() runs again after every resume.
	 */
	private boolean mStarted = false;
	private boolean mPaused = false;
	private boolean mCompleted = false;
	/**
	 * Set by complete(); after that, pause, resume, surfaceCreated and startPlay all return early,
	 * so a released instance never builds another MediaPlayer.
	 */
	private boolean mReleased = false;

	public VideoPlayerTest(Context context, SurfaceView surfaceView, Handler handler, String path) {
		mContext = context;
		mHandler = handler;
		mFilePath = path;
		// Registering as the holder's callback is what lets surfaceCreated start playback and
		// surfaceDestroyed detach the display.
		setSurfaceHolder(surfaceView);
	}

	// 每秒报一次剩余秒数
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// The tick stops rescheduling itself when paused, completed or released; start() posts
			// it again on resume.
			if (mMediaPlayer == null || mPaused || mCompleted) {
				return;
			}
			int left = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
			// Rounds the remaining milliseconds up to whole seconds: 4001 ms left gives (4001 +
			// 999) / 1000 = 5, exactly 4000 gives 4, and a negative remainder is clamped to 0.
			send(1, Integer.valueOf((Math.max(left, 0) + 999) / 1000));
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void setVideoFilePath(String ableFilePath) {
		mFilePath = ableFilePath;
	}

	@Override
	public void setSurfaceHolder(SurfaceView surfaceView) {
		// Detaches from the previous holder so its surface events no longer drive this player.
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		// With a null view there is no holder, and play() then does nothing.
		mHolder = surfaceView == null ? null : surfaceView.getHolder();
		if (mHolder != null) {
			mHolder.addCallback(this);
		}
	}

	/** surface 已在时直接开始；否则等 surfaceCreated */
	@Override
	public void play() {
		// Starts only when the shared set says this holder's surface exists; otherwise playback
		// waits for surfaceCreated.
		if (mHolder != null && sCreatedHolders.contains(mHolder)) {
			startPlay();
		}
	}

	/** 停止并释放，不发 0 */
	@Override
	public void complete() {
		if (mReleased) {
			return;
		}
		// The tick is cancelled first so no message 1 follows the release.
		mHandler.removeCallbacks(mTick);
		if (mMediaPlayer != null) {
			// stop() is called only on a prepared player; an unprepared one is just released.
			if (mPrepared) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mReleased = true;
	}

	@Override
	public void pause() {
		if (mReleased) {
			return;
		}
		// The flag is set even before preparation, so onPrepared will not start playback until
		// resume() clears it.
		mPaused = true;
		mHandler.removeCallbacks(mTick);
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public void onRestart() {
		resume();
	}

	@Override
	public void onHomeRestart() {
		resume();
	}

	@Override
	public void onResume() {
		resume();
	}

	/** 释放播放器并移除 surface 回调 */
	@Override
	public void release() {
		// Same as complete(), plus unregistering from the holder so later surface events no longer
		// reach this instance.
		complete();
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is recorded before the released check, so later players on the same view can
		// start through play().
		sCreatedHolders.add(holder);
		if (mReleased) {
			return;
		}
		if (mMediaPlayer == null) {
			// First surface for this instance: create and prepare the player.
			startPlay();
		} else {
			// surface 重建（如回到前台）后重新挂上画面
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		sCreatedHolders.remove(holder);
		// Detaches the display from the destroyed surface; surfaceCreated attaches the new one and
		// playback state is kept.
		if (mMediaPlayer != null && !mReleased) {
			mMediaPlayer.setDisplay(null);
		}
	}

	// 建播放器并异步准备，准备好即开始（暂停中则等恢复）
	private void startPlay() {
		// Allows at most one MediaPlayer per instance; a second surfaceCreated or play() while one
		// exists does nothing here.
		if (mReleased || mMediaPlayer != null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				// If pause() came during preparation, resume() starts the player later instead.
				if (!mPaused) {
					start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// mCompleted stops the tick and keeps resume() from restarting a finished video.
				mCompleted = true;
				mHandler.removeCallbacks(mTick);
				send(0, null);
			}
		});
		// A failure in setDataSource, setDisplay or prepareAsync is only logged; the player stays
		// assigned, so startPlay does not run again and no message is sent.
		try {
			mMediaPlayer.setDataSource(mFilePath);
			mMediaPlayer.setDisplay(mHolder);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			LmLog.i("player", mFilePath + " cannot play: " + e);
		}
	}

	private void start() {
		mMediaPlayer.start();
		if (!mStarted) {
			mStarted = true;
			send(2, null);
		}
		// Removing any pending tick before posting keeps a single one-second cycle across repeated
		// start() calls.
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, 1000);
	}

	private void resume() {
		// Acts only on a paused, unreleased player; a resume with no earlier pause does nothing.
		if (mReleased || !mPaused) {
			return;
		}
		mPaused = false;
		// An unprepared player is left to onPrepared, which starts it now that mPaused is false; a
		// completed one stays stopped.
		if (mMediaPlayer != null && mPrepared && !mCompleted) {
			start();
		}
	}

	private void send(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}
}
