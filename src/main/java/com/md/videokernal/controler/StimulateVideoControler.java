/*
 * Runs a rewarded video ad inside the hosting Activity, which every method reaches by casting the
 * stored context. The constructor loads the ad task from the launching intent or the database,
 * builds the video from it and registers two broadcast receivers. Then setView looks the views up
 * by resource name and setData wires their click handlers, applies the close-button settings and
 * creates the player with a StimulateVideoHandler. The player's handler messages drive the
 * countdown, the show count and completion. Completion routes by video type to a web page, a
 * detail-close callback or a details screen, then finishes the activity; release undoes the
 * receiver registration.
 */
package com.md.videokernal.controler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.md.videokernal.Consts;
import com.md.videokernal.Entry;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.http.HttpManager;
import com.md.videokernal.interfaces.IDBHelper;
import com.md.videokernal.interfaces.IStimulateVideoControler;
import com.md.videokernal.interfaces.IVideoFactory;
import com.md.videokernal.interfaces.IVideoPlayer;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.model.StimulateVideo;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.VideoFactory;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.JMediaResources;
import com.md.videokernal.utils.LmUtil;
import com.md.videokernal.utils.MobileUtils;
import com.md.videokernal.utils.VideoPlayerTest;

import java.util.HashMap;
import java.util.Random;

/**
 * Every constructor caller must pass an Activity as the context, since the constructor and most
 * methods cast it and would throw ClassCastException otherwise.
 */
public class StimulateVideoControler implements IStimulateVideoControler {
	private OnPlayListenner listener;
	private TaskItemModel task = null;
	private StimulateVideo video = null;

	private String url = "https://m.baidu.com";

	private boolean isGotoUrl = false;
	/**
	 * True means the music stream is muted; it starts false and flips on every sound-button tap.
	 */
	private boolean soundState = false;
	private int mCountDown;
	private int tempDownCount;
	private SurfaceView mSurfaceViewPlayer = null;
	private ImageView mImageViewClose = null;
	private ImageView mImageViewDownload = null;
	private ImageView mImageViewSound = null;
	private TextView mTvCountDown = null;
	private TextView tvGotoUrl2 = null;
	private StimulateVideoHandler mStimulateVideoHandler = null;
	private boolean isShowBtnClose = true;
	private boolean isShowCountDown = true;
	/**
	 * Set by setViewClosed; once true, playComplete ignores later completion messages.
	 */
	private boolean isViewClosed = false;
	/**
	 * Counts countdown ticks since playback began, compared against serverShowCloseBtn to decide
	 * when the close button appears.
	 */
	private int currentShowClostBtun = 0;
	/**
	 * Loaded from the video_delay_time setting only when video_close_btn_stimulate is 1; otherwise
	 * it stays 0.
	 */
	private int serverShowCloseBtn = 0;

	private Context mContext = null;
	private AudioManager mAudioManager = null;
	private IVideoPlayer iVideoPlayer = null;
	private IDBHelper iDBHelper = null;
	private IVideoFactory iVideoFactory = new VideoFactory();
	private JMediaResources mJmediaRes = null;

	private boolean mIsPause = false;

	private boolean mIsLandscape = true;

	private boolean isFirst = true;

	/**
	 * initTask must run before the video is built, because the video comes from the task's path
	 * and type; with no task, video stays null and setData creates no player.
	 */
	public StimulateVideoControler(Context context, boolean isLandscape) {
		mIsLandscape = isLandscape;
		mContext = context;
		((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mAudioManager = (AudioManager) context
				.getSystemService(Activity.AUDIO_SERVICE);
		mJmediaRes = TransactionProcessor.getInstance(context).getJmediaRes();
		initTask();
		if (task != null) {
			video = iVideoFactory.getStimulateVideo(
					task.getVideo_download_path(), task.getVideo_type());
		}
		registerReceiver();
	}

	/**
	 * The no-argument constructor binds to the looper of the thread that creates it; setData
	 * creates it, so messages run on that thread. Codes: 0 completion, 1 countdown value, 2 show
	 * count.
	 */
	class StimulateVideoHandler extends Handler {

		public StimulateVideoHandler() {
			super();
		}

		public StimulateVideoHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				playComplete();
				break;
			case 1:
				// msg.obj must be an Integer for this cast to succeed.
				mCountDown = (Integer) msg.obj;
				updateCountDown();
				break;
			case 2:
				saveVideoShowCount();
				break;
			}
		}
	}

	// 更新倒计时
	private void updateCountDown() {
		// The shown number is one less than the value received: a tick carrying 10 displays 9.
		if (mCountDown > 0) {
			mCountDown--;
			if (mTvCountDown != null) {
				mTvCountDown.setText(String.valueOf(mCountDown).trim());
			}
			currentShowClostBtun++;
			// Uses equality, so the button is revealed on exactly one tick. With
			// serverShowCloseBtn 5 it appears on the fifth tick. With 0 it never appears, because
			// the counter is already 1 after its first increment.
			if (this.isShowBtnClose
					&& currentShowClostBtun == this.serverShowCloseBtn) {
				setImageViewCloseVisibility(this.isShowBtnClose);
			}
		}
	}

	public void settingSound() {
		setSoundState();
		// Mutes or unmutes the whole music stream, not just this player, which is why close and
		// releaseMediaPlayer unmute it again.
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isCloseSound());
	}

	private void setSoundState() {
		this.soundState = !this.soundState;
	}

	public boolean isCloseSound() {
		return this.soundState;
	}

	private View.OnClickListener imageViewCloseOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the activity named by the seventh entry of the semicolon-separated class list,
			// with dialog_name 1. The video is paused first, and the reply is expected as a
			// dialog_action broadcast handled by mDialogReceiver.
			String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
			Intent intent = new Intent();
			try {
				intent.setClass(mContext, Class.forName(activityName[6]));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("dialog_name", 1);
			} catch (Exception e) {
			}
			if (iVideoPlayer != null) {
				iVideoPlayer.pause();
			}
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener imageViewDownloadOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Notifies the listener, then reuses the close handler so the same pause-and-dialog
			// flow follows.
			listener.onDownloadAction();
			imageViewCloseOnClickListener.onClick(v);
		}
	};
	
	private View.OnClickListener imageViewSoundOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			settingSound();
			setSoundImageViewBackground();
		}
	};
	private View.OnClickListener tvGotoUrlOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close() is called before the page opens; task is dereferenced here, so this handler
			// assumes a task was loaded.
			isGotoUrl = true;
			close();
			openWebUrl(task.getApk_download_url());
		}
	};

	public void MsgShow(String msgString) {
		Toast.makeText(mContext, msgString, Toast.LENGTH_LONG).show();
	}

	public boolean isShowBtnClose() {
		return isShowBtnClose;
	}

	public void setShowBtnClose(boolean isShowBtnClose) {
		this.isShowBtnClose = isShowBtnClose;
	}

	/**
	 * Requires setView to have run, since mImageViewClose is assigned there.
	 */
	private void setImageViewCloseVisibility(boolean isShowBtnClose) {
		if (isShowBtnClose) {
			mImageViewClose.setVisibility(View.VISIBLE);
		} else {
			mImageViewClose.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when a task is loaded. It increments the task's close count, unmutes the music
	 * stream and finishes the activity.
	 */
	private void close() {
		if (null != task) {
			DbManager.getInstance(mContext).AddCloseCount(
					task.getVideo_task_id());
			initSystemAudio();
			((Activity) mContext).finish();
		}
	}

	/**
	 * Saving the completion count also fires onPlayFinish. Type 2 opens the download URL as a web
	 * page, type 3 notifies onVideoDetailClose, and type 1 opens the details screen after closing.
	 * Any other type only counts, leaving the activity open.
	 */
	private void playComplete() {
		if (!isViewClosed) {
			saveVideoCompleteCount();
			if (task.getVideo_type() == 2) {
				isGotoUrl = true;
				openWebUrl(task.getApk_download_url());
				close();
			}
			if (task.getVideo_type() == 3) {
				listener.onVideoDetailClose();
				close();
			}
			if (task.getVideo_type() == 1) {
				close();
				openDetails();
			}

			// Runs for every video type, including unmatched ones, as long as the view wasn't
			// marked closed.
			LmUtil.isNextAdReady(mContext);
		}
	}

	private void setSoundImageViewBackground() {
		int imgId;
		if (isCloseSound()) {
			// The drawable is looked up by name, and the icon reflects the state after the toggle
			// in settingSound.
			imgId = mJmediaRes.getResourceWraper().getDrawable("soundoff");
		} else {
			imgId = mJmediaRes.getResourceWraper().getDrawable("soundon");
		}
		mImageViewSound.setImageResource(imgId);
	}

	private void showQusitionDialog() {
		
	}

	private void initSystemAudio() {
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	/**
	 * Pauses on the home key, on keyguard or lock dialogs and on screen off, and resumes on
	 * USER_PRESENT. SCREEN_ON is registered but matches no branch, so playback resumes only after
	 * unlock.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";

		String SYSTEM_HOME_KEY = "homekey";
		String SCREAN_ON = Intent.ACTION_SCREEN_ON;

		String SCREAN_OFF = Intent.ACTION_SCREEN_OFF;

		String USER_PRESENT = Intent.ACTION_USER_PRESENT;

		boolean isFirst = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the four actions registered in registerReceiver reach this receiver.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (iVideoPlayer != null) {
						iVideoPlayer.pause();
					}
				} else if (TextUtils.equals(reason, "keyguardshow")
						|| TextUtils.equals(reason, "lock")) {
					if (iVideoPlayer != null) {
						iVideoPlayer.pause();
					}
				}
			} else if (action.equals(USER_PRESENT)) {
				if (iVideoPlayer != null) {
					iVideoPlayer.onRestart();
					mIsPause = false;
				}
				
			} else if (action.equals(SCREAN_OFF)) {
				if (iVideoPlayer != null) {
					iVideoPlayer.pause();
					tempDownCount = mCountDown;
					mIsPause = true;
				}
			}
		}
	};
  
	// 接收对话框页面发来的继续播放或结束播放操作
	public BroadcastReceiver mDialogReceiver = new BroadcastReceiver() {
		boolean isFirst = true;

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// After a quit every later dialog_action is ignored; a resume lets the next one through.
			if (isFirst) {
				isFirst = false;
			} else {
				return;
			}
			// A missing extra reads as 0, hits the default branch and leaves the gate closed, the
			// same as after a quit.
			int dialogAction = intent.getIntExtra("dialog_action", 0);
			switch (dialogAction) {
			case 1:
				// Reopens the gate so a later dialog reply is handled.
				isFirst = true;
				if (iVideoPlayer != null) {
					iVideoPlayer.onRestart();
				}
				break;

			case 2:
				try {
					// Reports the failure, finishes the activity, releases the player and
					// receivers, then broadcasts update_data_action with isforce 1. Any exception
					// is swallowed, so a throw skips the remaining steps.
					Entry.getmListener().onPlayFail("do not play finish");
					((Activity) mContext).finish();
					releaseMediaPlayer();
					LmUtil.isNextAdReady(mContext);
					intent = new Intent("update_data_action")
							.putExtra("isforce", 1);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Both receivers are registered on the context and stay active until unRegisterReceiver, which
	 * release calls; a registration failure is only printed.
	 */
	private void registerReceiver() {
		try {
			IntentFilter intentFile = new IntentFilter();
			intentFile.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			intentFile.addAction(Intent.ACTION_SCREEN_ON);
			intentFile.addAction(Intent.ACTION_SCREEN_OFF);
			intentFile.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mHomeKeyEventReceiver, intentFile);
			mContext.registerReceiver(mDialogReceiver, new IntentFilter(
					"dialog_action"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Portrait height is three fifths of the shorter screen side, multiplied before dividing to
	 * keep integer precision: 1080x1920 gives 1080*3/5 = 648, with width left as the layout set
	 * it. Landscape fills the full reported width and height.
	 */
	public void initIVideoContainerWidth() {
		ViewGroup.LayoutParams rlLayoutParams = mSurfaceViewPlayer
				.getLayoutParams();
		HashMap<String, Integer> hashMap = DroidUtils.getScreenWidth(mContext);
		int width = hashMap.get("width");
		int height = hashMap.get("height");
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rlLayoutParams.height = Math.min(width, height) * 3 / 5;
		} else {
			rlLayoutParams.height = height;
			rlLayoutParams.width = width;

		}
		mSurfaceViewPlayer.setLayoutParams(rlLayoutParams);

	}

	/**
	 * Replay launches look the task up with getShowVideoTask using task_id (default -1), calling
	 * onPlayFail, a toast, onPlayFinish and close when none is found. Every other launch goes
	 * through getTaskFromDB.
	 */
	private void initTask() {
		Activity mActivity = ((Activity) mContext);
		Intent intent = mActivity.getIntent();

		listener = Entry.getmListener();
		if (null != intent) {
			boolean isRePlay = intent.getBooleanExtra("isRePlay", false);
			if (isRePlay) {
				int video_task_id = intent.getIntExtra("task_id", -1);
				int id = intent.getIntExtra("id", 0);
				task = DbManager.getInstance(mContext).getShowVideoTask(
						video_task_id);
				if (null == task) {
					listener.onPlayFail("no ad");
				}

				if (null != task) {
					task.setId(id);
				}

				if (null == task) {
					boolean isExist = DbManager.getInstance(mContext)
							.isExistDb();
					if (isExist) {
						Toast.makeText(mContext, "无可播放视频",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "还没下载完视频，请稍等",
								Toast.LENGTH_LONG).show();
					}
					listener.onPlayFinish();
					close();
				}
			} else {
				getTaskFromDB();
			}
		} else {
			getTaskFromDB();
		}

		// The video download is started on every path, whether or not a task was found.
		FileDownloadManager.getInstance(mActivity).startDownloadVideo();

	}

	/**
	 * Uses getShowVideoTaskById with task_id defaulting to 0. A miss reports error code 9 with
	 * that id and shows a toast chosen by whether the database exists. The intent's id extra
	 * overrides the task's id.
	 */
	private void getTaskFromDB() {
		Activity mActivity = ((Activity) mContext);
		Intent intent = mActivity.getIntent();
		int taskId = intent.getIntExtra("task_id", 0);
		int id = intent.getIntExtra("id", 0);

		task = DbManager.getInstance(mContext).getShowVideoTaskById(taskId);
		if (null == task) {
			HttpManager.getInstance(mContext).reportErrorMessage(
					9,
					"task data is null" + " task id is "
							+ String.valueOf(taskId));
			boolean isExist = DbManager.getInstance(mContext).isExistDb();
			if (isExist) {
				Toast.makeText(mContext, "无可播放视频",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "还没下载完视频，请稍等",
						Toast.LENGTH_LONG).show();
			}

			close();
		}
		if (null != task) {
			task.setId(id);
		}
	}

	Random random = new Random();

	private String getVideoFileName() {
		String vfn = "/sdcard/V" + (random.nextInt(7) + 1) + ".mp4";
		return vfn;
	}

	@Override
	public void startDownLoad() {
		downloadApp();
	}

	/**
	 * The click is recorded on every call, but the APK download starts only if one isn't already
	 * running for this task, so repeated taps don't queue duplicates.
	 */
	private void downloadApp() {
		DbManager.getInstance(mContext).setClickTag(task.getVideo_task_id());
		if (!FileDownloadManager.getInstance(mContext).isDownloadingApk(task)) {
			FileDownloadManager.getInstance(mContext).startDownloadApk(task);
		}
	}

	@Override
	public void play() {
		if (iVideoPlayer != null) {
			iVideoPlayer.play();
		}
	}

	@Override
	public void pause() {
		if (iVideoPlayer != null) {
			iVideoPlayer.pause();
		}
	}

	@Override
	public void openDetails() {
		try {
			String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
			if (activityName.length >= 3) {
				// Opens the class from the third list entry with the task id, detail flag and
				// orientation; failures such as an unknown class are printed and swallowed.
				Intent intent = new Intent(mContext, Class.forName(activityName[2]));
				intent.putExtra("task_id", task.getVideo_task_id());
				intent.putExtra("is_detail", task.getApk_is_Detail());
				intent.putExtra("isInterupt", false);
				intent.putExtra("isLandscape", mIsLandscape);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openWebUrl(String web_url) {
		try {
			String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
			if (activityName.length >= 3) {
				// Starts the class from the fifth list entry as an HTML page showing web_url;
				// exceptions are printed and swallowed.
				Intent intent = new Intent(mContext, Class.forName(activityName[4]));
				intent.putExtra("func", "web_url");
				intent.putExtra("activity_type", "htmlpage");
				intent.putExtra("url", web_url);
				intent.putExtra("isLandscape", mIsLandscape);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void saveVideoShowCount() {
		DbManager.getInstance(mContext).AddShowCount(task.getVideo_task_id());
	}

	@Override
	public void saveVideoCompleteCount() {
		// The finish count is stored before notifying, and a missing listener is fetched lazily
		// from Entry; if that is also null, no callback fires.
		DbManager.getInstance(mContext).AddPlayFinishCount(
				task.getVideo_task_id());
		if (null == listener) {
			listener = Entry.getmListener();
			if (null != listener) {
				listener.onPlayFinish();
			}
		} else {
			listener.onPlayFinish();
		}
	}

	@Override
	public void saveDownLoadClickCount() {
		DbManager.getInstance(mContext).AddDownloadClickCount(
				task.getVideo_task_id());
	}

	@Override
	public void release() {
		if (iVideoPlayer != null) {
			iVideoPlayer.release();
		}
		unRegisterReceiver();
	}

	@Override
	public void setFullScreen() {
		Activity activity = (Activity) mContext;
		// requestWindowFeature only takes effect before the activity's content view is set, so
		// this must be called before the layout is inflated.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void setView() {
		Activity activity = (Activity) mContext;
		// Views are resolved by resource name through the wrapper, so this must run after the
		// content view is set and before setData, which dereferences them.
		mSurfaceViewPlayer = (SurfaceView) activity.findViewById(mJmediaRes
				.getResourceWraper().getId("surfaceViewPlayer"));
		int id = mJmediaRes.getResourceWraper().getId("ivClose");
		mImageViewClose = (ImageView) activity.findViewById(id);
		mImageViewSound = (ImageView) activity.findViewById(mJmediaRes
				.getResourceWraper().getId("ivSound"));

		mTvCountDown = (TextView) activity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvCountDown"));
		tvGotoUrl2 = (TextView) activity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvGotoUrl2"));
		initIVideoContainerWidth();

	}

	@Override
	public void setData() {
		Activity mContext = (Activity) this.mContext;
		mImageViewClose.setOnClickListener(imageViewCloseOnClickListener);
		mImageViewSound.setOnClickListener(imageViewSoundOnClickListener);

		tvGotoUrl2.setOnClickListener(tvGotoUrlOnClickListener);
		// An alpha of 50 out of 255 makes the link's background mostly transparent.
		tvGotoUrl2.getBackground().setAlpha(50);
		if (task != null && task.getVideo_type() == 2) {
			tvGotoUrl2.setVisibility(View.GONE);
		} else {
			tvGotoUrl2.setVisibility(View.GONE);
		}
		if (task != null) {
			int video_type = task.getVideo_type();
		}

		// A setting of 1 hides the close button at first and reveals it after serverShowCloseBtn
		// countdown ticks; any other value keeps it hidden for the whole playback.
		int closeBtn = DbManager.getInstance(mContext).getIntSettingValue(
				"video_close_btn_stimulate");
		if (closeBtn == 1) {
			setImageViewCloseVisibility(false);
			isShowBtnClose = true;
			this.serverShowCloseBtn = DbManager.getInstance(mContext)
					.getIntSettingValue("video_delay_time");
		} else {
			isShowBtnClose = false;
			setImageViewCloseVisibility(isShowBtnClose);
		}
		// Countdown, completion and show-count messages can only arrive after this point, because
		// the player receives this handler.
		mStimulateVideoHandler = new StimulateVideoHandler();
		if (video != null) {
			// The player is created only for a non-empty file path; otherwise play, pause and the
			// other player calls are skipped by their null checks.
			if (video.getVideoFilePath() != null
					&& !video.getVideoFilePath().equals("")) {
				iVideoPlayer = new VideoPlayerTest(mContext, mSurfaceViewPlayer,
						mStimulateVideoHandler, video.getVideoFilePath());
			}
		}
		if (task != null) {
			// A non-empty voice URL starts a separate MP3 download for the task.
			if (!task.getVideo_voiceurl().equals("")) {
				FileDownloadManager.getInstance(mContext)
						.startDownloadMp3(task);
			}
		}
	}

	@Override
	public void releaseMediaPlayer() {
		initSystemAudio();
		release();
	}

	@Override
	public void setViewClosed() {
		this.isViewClosed = true;
	}

	@Override
	public TaskItemModel getTaskItem() {
		TaskItemModel model = null;
		if (task != null) {
			boolean isVideoExist = DroidUtils.isVideoExist(task);
			if (!isVideoExist) {
				HttpManager.getInstance(mContext).reportErrorMessage(
						12,
						task.getVideo_download_url() + "video is not exist");

				FileDownloadManager.getInstance(mContext)
						.startDownloadVideoByTask(task);
			} else {
				model = task;
			}
		}
		return model;
	}

	@Override
	public void onResume() {
		// Skipping the resume while the screen is off keeps playback from starting behind the lock
		// screen; USER_PRESENT resumes it later.
		if (MobileUtils.isScreenOn(mContext)) {
			if (iVideoPlayer != null) {
				iVideoPlayer.onResume();
			}
		}
	}

	@Override
	public void onRestart() {
		if (MobileUtils.isScreenOn(mContext)) {
			if (iVideoPlayer != null) {
				iVideoPlayer.onHomeRestart();
			}
		}
	}

	@Override
	public void unRegisterReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
		// the catch absorbs it, so a repeated release doesn't crash.
		try {
			if (mDialogReceiver != null) {
				mContext.unregisterReceiver(mDialogReceiver);
			}
			if (mHomeKeyEventReceiver != null) {
				mContext.unregisterReceiver(mHomeKeyEventReceiver);
			}
		} catch (Exception e) {
			
		}
	}
}
