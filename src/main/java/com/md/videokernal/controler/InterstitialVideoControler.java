/*
 * Runs an interstitial video ad screen inside a host Activity. The constructor picks the task to
 * show from DbManager, builds its video model, starts video downloading and registers two
 * broadcast receivers. onCreate then binds widgets by resource name in setView and, in setData,
 * wires the listeners, decides which panels and close button to show, and creates the player. A
 * single main-looper handler is shared by the player, the one-second countdown tick and the 500 ms
 * APK-progress poll. When playback completes, the task's video type decides what opens before the
 * Activity finishes, and counters go to DbManager followed by an "update_data_action" broadcast.
 */
package com.md.videokernal.controler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.videokernal.Consts;
import com.md.videokernal.Entry;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.interfaces.IDBHelper;
import com.md.videokernal.interfaces.IInterstitialVideoControler;
import com.md.videokernal.interfaces.IVideoFactory;
import com.md.videokernal.interfaces.IVideoPlayer;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.model.InterstitialVideo;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.VideoFactory;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DialogHelper;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.ImageHelper;
import com.md.videokernal.utils.JMediaResources;
import com.md.videokernal.utils.LmUtil;
import com.md.videokernal.utils.VideoPlayerTest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class InterstitialVideoControler implements IInterstitialVideoControler {
	private RelativeLayout rlIVideoContainer = null;
	private RelativeLayout rlInterstitialVideoDetailsInfo = null;
	private TextView tvGameName = null;
	private TextView tvDownLoadCount = null;
	private TextView tvApkSlogan = null;
	private TextView tvGotoUrl = null;
	private TextView textViewApkInstall = null;
	private ImageView imageViewPlay2 = null;
	private ImageView imageViewIcon = null;
	private ImageView imageViewDownLoadAdInfo = null;
	private ImageView imageViewStar1 = null;
	private ImageView imageViewStar2 = null;
	private ImageView imageViewStar3 = null;
	private ImageView imageViewStar4 = null;
	private ImageView imageViewStar5 = null;
	private ProgressBar pbDownLoad = null;
	private TextView tvPercent = null;
	/**
	 * Ad currently shown, loaded once in the constructor with getShowVideoTask(0); when it is
	 * null, setData takes the "no playable video" path.
	 */
	private TaskItemModel task = null;
	private JMediaResources mJmediaRes = null;
	private String show_img_url = "https://imgsa.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=4d4bb28eb4fb43160e12722841cd2d46/d439b6003af33a879976d25fc05c10385343b558.jpg";
	private String url = "https://m.baidu.com";
	private InterstitialVideo video = null;
	/**
	 * Directory for downloaded APKs under external storage; isInsideSaveDir keeps every APK path
	 * this class builds within it.
	 */
	private String mSaveFilePath;
	private OnPlayListenner mListener;
	private boolean isGotoUrl = false;
	/**
	 * Seconds left on the on-screen counter; set from handler message 1, or reset from the
	 * "video_delay_time" setting when the user replays.
	 */
	private int mCountDown;
	private int mVideoDuration;
	/**
	 * True while the music stream is muted; only settingSound flips it.
	 */
	private boolean soundState = false;
	private SurfaceView mSurfaceViewPlayer = null;
	private ImageView mImageViewClose = null;
	private ImageView mImageViewDownload = null;
	private ImageView mImageViewSound = null;
	private TextView mTvCountDown = null;
	/**
	 * Created in setData (or lazily by startCountDown) on the main looper, so every UI update it
	 * triggers runs on the UI thread.
	 */
	private InterstitialVideoHandler mStimulateVideoHandler = null;
	/**
	 * Whether the close button may appear when the tick counter reaches serverShowCloseBtn.
	 */
	private boolean isShowBtnClose = true;
	private boolean isShowCountDown = true;
	/**
	 * Set by setViewClosed; once true, completion is no longer counted and the replay button stays
	 * hidden.
	 */
	private boolean isViewClosed = false;
	private boolean mIsPause = false;
	private boolean mIsLandscape = true;

	private AudioManager mAudioManager = null;
	private IVideoPlayer iVideoPlayer = null;
	private IDBHelper iDBHelper = null;
	private IVideoFactory iVideoFactory = new VideoFactory();
	private Context mContext;
	private Activity mActivity;
	private DialogHelper dialogHelper = null;
	/**
	 * Tick number at which the close button is revealed, taken from the "video_delay_time"
	 * setting.
	 */
	private int serverShowCloseBtn;
	/**
	 * Counts countdown ticks since start; compared by equality, so the reveal fires on exactly one
	 * tick.
	 */
	private int currentShowCloseBtn;
	/**
	 * Set by isApkDownloadFinish when an installable APK is on disk; it turns the detail button
	 * into an install action.
	 */
	private boolean isApkExist = false;
	/**
	 * Marks that the user tapped the detail download button, so playComplete skips auto-opening
	 * details once and then clears it.
	 */
	private boolean isClick = false;
	class InterstitialVideoHandler extends Handler {
		public InterstitialVideoHandler() {
			super();
		}
		public InterstitialVideoHandler(Looper looper) {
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
				mCountDown = (Integer) msg.obj;
				// The setting is re-read and parsed on each message; a non-numeric value throws
				// NumberFormatException here.
				serverShowCloseBtn = Integer.parseInt(DbManager.getInstance(mContext).getSettingValue("video_delay_time"));
				updateCountDown();
				break;
			case 2:
				saveVideoShowCount();
				break;
			case 3:
				// Percentage read by runnable through getNewProgress.
				int p =  (Integer) msg.obj;
				pbDownLoad.setProgress(p);
				tvPercent.setVisibility(View.VISIBLE);
				if(p > 0){
					tvPercent.setText(String.valueOf(p)+"%");
				}
				
				// 离开页面或下载中途失败时不再查询进度
				if(p < pbDownLoad.getMax() && !mActivity.isFinishing() && (FileDownloadManager.getInstance(mContext).isDownloadingApk(task) || getNewProgress() == 100)){
					// Reschedules the poll, forming the loop runnable → message 3 →
					// updateDownLoadProgress. Example: at 40 of 100 with the download still
					// running, another poll follows 500 ms later; at 100 the loop stops.
					updateDownLoadProgress();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One-second tick that reschedules itself through startCountDown while the count is positive.
	 * It decrements the counter and advances the close-button tick count; when the count reaches
	 * zero it hides the counter and shows the close button.
	 */
	private Runnable mCountDownRunnable = new Runnable() {
		@Override
		public void run() {
			if(mCountDown > 0){
				--mCountDown;
				if (mTvCountDown != null) {
					mTvCountDown.setText(String.valueOf(mCountDown).trim());
				}
				++currentShowCloseBtn;
				if(isShowBtnClose){
					// Example: with serverShowCloseBtn at 5, ticks 1 to 4 change nothing and tick
					// 5 reveals the button.
					if(currentShowCloseBtn == serverShowCloseBtn){
						setImageViewCloseVisibility(isShowBtnClose);
					}
				}
				startCountDown();
			}else{
				// At zero the close button is shown whatever isShowBtnClose says.
				mTvCountDown.setVisibility(View.GONE);
				mImageViewClose.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Starts the activity at index 6 of the semicolon-separated Consts.ACTIVITY_CLASS_NAME,
	 * passing dialog_name 1, then pauses playback. DialogReceiver later handles "dialog_action"
	 * values 1 (resume) and 2 (quit).
	 */
	private OnClickListener imageViewCloseOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
			Intent intent = new Intent();
			try {
				intent.setClass(mContext,Class.forName(activityName[6]));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("dialog_name", 1);
			} catch (Exception e) {
	
			}
			mContext.startActivity(intent);
			iVideoPlayer.pause();
		}
	};
	/**
	 * Reports the action to the host listener, counts the click, starts the APK download and hides
	 * the button while a toast confirms it.
	 */
	private OnClickListener imageViewDownloadOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onDownloadAction();
			saveDownLoadClickCount();
			startDownLoad();
			mImageViewDownload.setVisibility(View.GONE);
			MsgShow("正在下载。。。");
		}
	};
	private OnClickListener imageViewSoundOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			settingSound();
			setSoundImageViewBackground();
		}
	};
	/**
	 * Installs the APK if it is already saved; otherwise it counts the click, tags the task,
	 * starts the download, swaps the button for the progress bar and starts the progress poll.
	 */
	private OnClickListener imageViewDownLoadAdInfoOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Set before branching so that a completion arriving during the download does not open
			// the details page.
			isClick = true;
			if(isApkExist){
				// Same final file name that isApkDownloadFinish checks: <package>.apk directly in
				// the save directory.
				String filePath = mSaveFilePath+ "/" + task.getApk_pkg_name() + ".apk";
				if (isInsideSaveDir(new File(filePath))) {
					DroidUtils.installAPk(mContext, filePath);
				}
			}else{
				if (mListener != null) {
					mListener.onDownloadAction();
				}
				saveDownLoadClickCount();
				DbManager.getInstance(mContext).setClickTag(task.getVideo_task_id());;
				startDownLoad();
				imageViewDownLoadAdInfo.setVisibility(View.GONE);
				pbDownLoad.setVisibility(View.VISIBLE);
				updateDownLoadProgress();
			}
			
		}
	};
	/**
	 * Hides the replay button, reloads the countdown from the setting and restarts playback from
	 * the beginning.
	 */
	private OnClickListener imageViewPlayOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			imageViewPlay2.setVisibility(View.GONE);
			mTvCountDown.setVisibility(View.VISIBLE);
			mTvCountDown.setText("");
			mCountDown =  Integer.parseInt(DbManager.getInstance(mContext).getSettingValue("video_delay_time"));
			rePlay();
		}
	};
	private OnClickListener tvGotoUrlOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the task's download URL in the in-app web activity, then counts a close and
			// finishes this screen.
			isGotoUrl = true;
			openWebUrl(task.getApk_download_url());
			close();
		}
	};
	private OnClickListener textViewApkInstallOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only when a host listener exists: it opens details, finishes the screen and
			// then notifies the listener.
			if (mListener != null) {
				openDetails();
				close();
				mListener.onDownloadAction();
			}
		}
	};
	/**
	 * Reads the current progress and posts it as message 3, so the progress bar is updated on the
	 * handler's looper.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = getNewProgress();
			mStimulateVideoHandler.sendMessage(msg);
		}
	};
	Random random = new Random();
	/**
	 * Pauses on Home, resumes when the device is unlocked (USER_PRESENT) and pauses when the
	 * screen turns off, tracking the state in mIsPause.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key
		String SCREAN_ON = "android.intent.action.SCREEN_ON";
		String SCREAN_OFF = "android.intent.action.SCREEN_OFF";
		String USER_PRESENT = "android.intent.action.USER_PRESENT";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The system's close-dialogs broadcast carries a "reason" extra, which is "homekey"
			// when Home is pressed.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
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
					mIsPause = true;
				}
			}
		}
	};
	/**
	 * Rather than rewinding, it completes the current player and replaces it with a new
	 * VideoPlayerTest on the same surface and handler.
	 */
	protected void rePlay() {
		
		if (mSurfaceViewPlayer != null) {
			// Color 0 is fully transparent, so the video frames are not hidden by a background
			// fill.
			mSurfaceViewPlayer.setBackgroundColor(0);
		}

		if (iVideoPlayer != null && video != null) {
			iVideoPlayer.complete();
			iVideoPlayer = new VideoPlayerTest(mContext, mSurfaceViewPlayer,mStimulateVideoHandler, video.getVideoFilePath());
			iVideoPlayer.play();
		}
	}
	/**
	 * Launches the activity named at index 4 of the class list with the URL and orientation; if
	 * resolving the class or reading the index throws, the stack trace is printed and nothing
	 * opens.
	 */
	public void openWebUrl(String web_url) {
		try {
			String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
			if (activityName.length >= 3) {
				Intent intent = new Intent(mContext,Class.forName(activityName[4]));
				intent.putExtra("func", "web_url");
				intent.putExtra("activity_type", "htmlpage");
				intent.putExtra("url", web_url);
				// Lets the target screen match this screen's orientation; openDetails passes the
				// same extra.
				intent.putExtra("isLandscape", mIsLandscape);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void openQuestionnaire() {
		if (task != null) {
			if (task.getVideo_type() == 1) {
				if(SharePreferenceHelper.getInstance(mContext).getValueByIntName("quest") < 3)
				{
					String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
					try {
						if (activityName.length >= 5) {
							mContext.startActivity(new Intent(mContext,Class.forName(activityName[4])));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		}
			}

		}
	}
	/**
	 * The context must be an Activity, because the cast throws otherwise. The task is loaded and
	 * its play status marked here, before setData reads it. The receivers registered at the end
	 * must later be removed by release.
	 */
	public InterstitialVideoControler(Context context,boolean isLandscape) {
		this.mIsLandscape = isLandscape;
		mContext = context;
		mActivity = (Activity) context;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialogHelper = new DialogHelper(context);
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mJmediaRes = TransactionProcessor.getInstance(context)
				.getJmediaRes();
		task = DbManager.getInstance(mContext).getShowVideoTask(0);
		if (task != null) {
			video = iVideoFactory.getInterstitialVideo(
					task.getVideo_download_path(), task.getVideo_type());
			DbManager.getInstance(mContext).setPlayStatus(task.getId());
		}
		mSaveFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/play/apk";
		FileDownloadManager.getInstance(mActivity).startDownloadVideo();
		mListener = Entry.getmListener();
		regReceiver();
	}
	@Override
	public void settingSound() {
		setSoundState();
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isCloseSound());
	}
	private void setSoundState() {
		soundState = !soundState;
	}
	@Override
	public boolean isCloseSound() {
		return soundState;
	}
	private void downloadApp() {
		FileDownloadManager.getInstance(mContext).startDownloadApk(task);
	}

	/**
	 * Schedules the first poll 500 ms later; the handler must already exist, which setData
	 * ensures.
	 */
	private void updateDownLoadProgress() {
			mStimulateVideoHandler.postDelayed(runnable, 500);
	}
	protected int getNewProgress() {
		// Progress is looked up by the video task id, the same key startDownloadApk is given
		// through the task.
		int newPro = FileDownloadManager
				.getInstance(mContext).getDownloadProgress(task.getVideo_task_id());
		return newPro;
	}
	public void MsgShow(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	public boolean isShowBtnClose() {
		return isShowBtnClose;
	}

	public void setShowBtnClose(boolean isShowBtnClose) {
		this.isShowBtnClose = isShowBtnClose;
	}
	private void setImageViewCloseVisibility(boolean isShowBtnClose) {
		if (isShowBtnClose) {
			mImageViewClose.setVisibility(View.VISIBLE);
		} else {
			mImageViewClose.setVisibility(View.GONE);
		}
	}
	/**
	 * Does nothing when task is null; otherwise it counts a close, unmutes audio and finishes the
	 * host Activity.
	 */
	private void close() {
		if (task != null) {
			// 关闭次数 +1
			DbManager.getInstance(mContext).AddCloseCount(task.getVideo_task_id());;
			initSystemAudio();
			((Activity) mContext).finish();
		}
	}
	/**
	 * On completion, type 3 notifies detail-close and finishes; type 1 opens details unless the
	 * user already tapped download, then finishes; every other type opens the download URL as a
	 * web page first. Any exception thrown in this body is swallowed, which skips the broadcast
	 * and the readiness check that follow.
	 */
	private void playComplete() {
		try {
			if (!isViewClosed) {
				saveVideoCompleteCount();
				imageViewPlay2.setVisibility(View.VISIBLE);
			}
			Entry.getmListener().onPlayFinish();
			if (task.getVideo_type() == 3) {
				Entry.getmListener().onVideoDetailClose();
				close();
			} else if(task.getVideo_type() == 1){
				if(!isClick){
					//非点击事件
					openDetails();
				}
				isClick = false;
				close();
				
				
			}else {
				openWebUrl(task.getApk_download_url());
				Entry.getmListener().onVideoDetailClose();
				close();
			}

			Intent intent = new Intent("update_data_action");
			intent.putExtra("isforce", 1);

			mContext.sendBroadcast(intent);
			// 检查下一个广告是否就绪
			LmUtil.isNextAdReady(mContext);
		} catch (Exception e) {

		}

	}
	/**
	 * Shows the icon matching the current mute flag, so it must be called after settingSound.
	 */
	private void setSoundImageViewBackground() {
		if (isCloseSound()) {
			mImageViewSound.setImageResource(mJmediaRes.getResourceWraper()
					.getDrawable("soundoff"));
		} else {
			mImageViewSound.setImageResource(mJmediaRes.getResourceWraper()
					.getDrawable("soundon"));
		}
	}
	@Override
	public void startCountDown() {
		if (mStimulateVideoHandler == null) {
			mStimulateVideoHandler = new InterstitialVideoHandler(mContext.getMainLooper());
			mStimulateVideoHandler.getLooper(); 
			mStimulateVideoHandler.getLooper();
		}
		mStimulateVideoHandler.postDelayed(mCountDownRunnable, 1000);
	}
	/**
	 * Performs the same step as one countdown tick, but immediately and without rescheduling;
	 * handler message 1 drives it.
	 */
	public void updateCountDown() {
		if(mCountDown > 0){
			--mCountDown;
			if (mTvCountDown != null) {
				mTvCountDown.setText(String.valueOf(mCountDown).trim());
			}
			++currentShowCloseBtn;
			if(isShowBtnClose){
				if(currentShowCloseBtn == serverShowCloseBtn){
					setImageViewCloseVisibility(isShowBtnClose);
				}
			}
		}else{
			mTvCountDown.setVisibility(View.GONE);
			mImageViewClose.setVisibility(View.VISIBLE);
		}
		
	}
	private void showQusitionDialog() {
	}
	private void initImageViewStarVisible() {
		imageViewStar1.setVisibility(View.GONE);
		imageViewStar2.setVisibility(View.GONE);
		imageViewStar3.setVisibility(View.GONE);
		imageViewStar4.setVisibility(View.GONE);
		imageViewStar5.setVisibility(View.GONE);
	}
	/**
	 * Random value 1 to 7, for example 3 gives "/sdcard/V3.mp4".
	 */
	private String getVideoFileName() {
		int r = random.nextInt(7) + 1;
		String vfn = "/sdcard/V" + r + ".mp4";
		return vfn;
	}
	@Override
	public void startDownLoad() {
		downloadApp();
	}
	@Override
	public void play() {
		if (iVideoPlayer != null) {
			iVideoPlayer.play();
		}
	}
	@Override
	public void pause() {
		// Assumes the player was created in setData; with no video there is none.
		iVideoPlayer.pause();
	}
	/**
	 * Opens the activity at index 2 of the class list with this task's id and the orientation
	 * flag.
	 */
	public void openDetails() {
		try {
			String[] activityName = Consts.ACTIVITY_CLASS_NAME.split(";");
			if (activityName.length >= 3) {
				Intent intent = new Intent(mContext,Class.forName(activityName[2]));
				intent.putExtra("task_id", task.getVideo_task_id());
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
		Intent intent = new Intent("update_data_action");
		intent.putExtra("isforce", 1);
		mContext.sendBroadcast(intent);
	}
	@Override
	public void saveVideoCompleteCount() {
		DbManager.getInstance(mContext).AddPlayFinishCount(task.getVideo_task_id());;
	}
	@Override
	public void saveDownLoadClickCount() {
		DbManager.getInstance(mContext).AddDownloadClickCount(task.getVideo_task_id());
		Intent intent = new Intent("update_data_action");
		intent.putExtra("isforce", 1);
		mContext.sendBroadcast(intent);
	}
	@Override
	public void release() {
		if (iVideoPlayer != null) {
			iVideoPlayer.release();
		}
		try {
			mContext.unregisterReceiver(mHomeKeyEventReceiver);
			mContext.unregisterReceiver(mDialogReceiver);
		} catch (Exception e) {
		}
	}
	@Override
	public void setView() {
		// 视频区域容器层布局

		rlIVideoContainer = (RelativeLayout) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("rlIVideoContainer"));
		rlInterstitialVideoDetailsInfo = (RelativeLayout) mActivity
				.findViewById(mJmediaRes.getResourceWraper().getId(
						"rlInterstitialVideoDetailsInfo"));
		mSurfaceViewPlayer = (SurfaceView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("surfaceView2"));

		// Puts the video surface above the window's other views so it is not drawn behind them.
		mSurfaceViewPlayer.setZOrderOnTop(true);

		mImageViewClose = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("ivClose2"));
		mImageViewDownload =  (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("ivSound2"));

		mImageViewSound =  (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("ivSound2"));

		mTvCountDown =  (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvCountDown2"));

		tvGotoUrl = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvGotoUrl"));

		textViewApkInstall = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("textViewApkInstall"));
		// Kept hidden; nothing else in this class shows it again.
		textViewApkInstall.setVisibility(View.GONE);

		tvApkSlogan = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvApkSlogan"));
		imageViewDownLoadAdInfo = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewDownLoadAdInfo2"));
		// Stays hidden until isApkDownloadFinish or the type-1 details panel needs it.
		imageViewDownLoadAdInfo.setVisibility(View.GONE);
		tvGameName = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvGameName2"));
		tvDownLoadCount = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvDownLoadCount2"));
		imageViewPlay2 = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewPlay2"));

		imageViewIcon = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewIcon2"));

		imageViewStar1 = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewStar6"));
		imageViewStar2 = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewStar7"));
		imageViewStar3 = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewStar8"));
		imageViewStar4 = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewStar9"));
		imageViewStar5 = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("imageViewStar10"));
		pbDownLoad = (ProgressBar) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("proBarDownLoad2"));
		
		tvPercent = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("tvPercent2"));
	}
	@Override
	public void setData() {
		initIVideoContainerWidth();
		mListener = Entry.getmListener();
		tvGotoUrl.setOnClickListener(tvGotoUrlOnClickListener);
		// Alpha runs from 0 to 255, so 50 gives a mostly transparent background.
		tvGotoUrl.getBackground().setAlpha(50);
		textViewApkInstall.setOnClickListener(textViewApkInstallOnClickListener);
		textViewApkInstall.getBackground().setAlpha(100);
		if (task != null) {
			if(task.getVideo_type() == 2){
				tvGotoUrl.setVisibility(View.VISIBLE);
				
			}else{
				tvGotoUrl.setVisibility(View.GONE);
			}
			if(task.getVideo_type() == 1){
				rlInterstitialVideoDetailsInfo.setVisibility(View.VISIBLE);
				
			}else{
				rlInterstitialVideoDetailsInfo.setVisibility(View.GONE);
			}
			
			mTvCountDown.getBackground().setAlpha(100);
			mImageViewClose.setOnClickListener(imageViewCloseOnClickListener);
			mImageViewDownload.setOnClickListener(imageViewDownloadOnClickListener);
			mImageViewSound.setOnClickListener(imageViewSoundOnClickListener);
			// 从数据库中读取关闭按钮是否显示
			int closeBtn = DbManager.getInstance(mContext).getIntSettingValue("video_close_btn_interstitial");
			// Value 1 starts with the close button hidden and reveals it after "video_delay_time"
			// ticks; any other value turns the reveal off, and only the end of the countdown shows
			// it then.
			if(closeBtn == 1){
				setImageViewCloseVisibility(false);
				isShowBtnClose = true;
				serverShowCloseBtn = DbManager.getInstance(mContext).getIntSettingValue("video_delay_time");
			}else{
				isShowBtnClose = false;
				setImageViewCloseVisibility(isShowBtnClose);
			}
			// Created before the player because VideoPlayerTest is given this handler.
			mStimulateVideoHandler = new InterstitialVideoHandler(mActivity.getMainLooper());
			if (video != null) {
				iVideoPlayer = new VideoPlayerTest(mContext, mSurfaceViewPlayer,mStimulateVideoHandler, video.getVideoFilePath());
			}
			// Checks for an existing or finished APK so the detail button shows install instead of
			// download.
			isApkDownloadFinish(task);
			imageViewDownLoadAdInfo.setOnClickListener(imageViewDownLoadAdInfoOnClickListener);
			imageViewPlay2.setOnClickListener(imageViewPlayOnClickListener);
			starArray = new ImageView[] { imageViewStar1, imageViewStar2,imageViewStar3, imageViewStar4, imageViewStar5 };
			initImageViewStarVisible();
			if (task != null) {
				// The shown count is random between 100000 and 149999, for example nextInt 23456
				// gives "下载 123456 次".
				tvDownLoadCount.setText("下载 "+(100000 + new Random().nextInt(50000))+" 次");
				task.getApk_slogan();
				tvApkSlogan.setText(task.getApk_slogan());
				tvGameName.setText(task.getApk_name());
				// A rating of 4.5 shows four full stars and one half star.
				showStar(4.5);
				ImageHelper.getInstance(mContext).displayImage(task.getApk_ico_url(),imageViewIcon);
			} else {
				boolean isExist = DbManager.getInstance(mContext).isExistDb();
				if (isExist) {
					Toast.makeText(mContext, "无可播放视频", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "还没下载完视频，请稍等", Toast.LENGTH_LONG).show();
				}
				mListener.onPlayFinish();
				close();
			}
		} else {
			// With no task, it tells the user whether the database lacks a playable video or
			// videos are still downloading, then reports finish and calls close.
			boolean isExist = DbManager.getInstance(mContext).isExistDb();
			if (isExist) {
				Toast.makeText(mContext, "无可播放视频", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "还没下载完视频，请稍等", Toast.LENGTH_LONG).show();
			}
			mListener.onPlayFinish();
			close();
		}
	}
	/**
	 * The final APK is <package>.apk in the save directory. If it is missing, a temporary
	 * "<taskId>_<package>.apk" is validated with DroidUtils.apkInfo, deleted if invalid, or
	 * otherwise renamed to the final name and recorded as finished. Example: task 12 and package
	 * a.b turns 12_a.b.apk into a.b.apk. Returns true only when an installable file is present.
	 */
	private boolean isApkDownloadFinish(TaskItemModel task) {
		String apkFileName = task.getApk_pkg_name() + ".apk";
		File installApk = new File(mSaveFilePath + "/"+ apkFileName);
		if (!isInsideSaveDir(installApk)) {
			return false;
		}
		if (installApk.exists()) {
			isApkExist = true;
			imageViewDownLoadAdInfo.setBackgroundResource(mJmediaRes.getResourceWraper().getDrawable("btn_install"));
		} else {
			File tmpFile = new File(mSaveFilePath + "/"+task.getVideo_task_id()+"_" + apkFileName);
			if (!isInsideSaveDir(tmpFile)) {
				return false;
			}
			if (tmpFile.exists()) {
				String[] info = { "", "", "" };
				boolean isApk = DroidUtils.apkInfo(
						tmpFile.getAbsolutePath(), mContext, info);
				if (!isApk) {
					tmpFile.delete();
					return false;
				}
				
				tmpFile.renameTo(installApk);
				imageViewDownLoadAdInfo.setBackgroundResource(mJmediaRes
						.getResourceWraper().getDrawable("btn_install"));
				isApkExist = true;
				DbManager.getInstance(mContext).AddDownloadFinishCount(task.getVideo_task_id());
				DbManager.getInstance(mContext).setDownloadFinish(task.getVideo_task_id(),installApk.getAbsolutePath());
				
			} else {
				return false;
			}
		}
		return true;
	}
	/**
	 * Resolves both paths canonically and requires the file to begin with the save directory plus
	 * a separator, so names containing ".." that climb out of the directory fail; an IOException
	 * also yields false.
	 */
	private boolean isInsideSaveDir(File file) {
		try {
			String base = new File(mSaveFilePath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Sets the container width to the shorter screen side, for example 1080 on a 1920x1080 screen;
	 * the height is left as laid out.
	 */
	private void initIVideoContainerWidth() {
		ViewGroup.LayoutParams rlLayoutParams = rlIVideoContainer.getLayoutParams();
		HashMap<String, Integer> hashMap = DroidUtils.getScreenWidth(mContext);
		int width = hashMap.get("width");
		int height = hashMap.get("height");
		rlLayoutParams.width = Math.min(width, height);
		rlIVideoContainer.setLayoutParams(rlLayoutParams);
	}
	@Override
	public void releaseMediaPlayer() {
		// Unmutes before releasing so the music stream is not left muted.
		initSystemAudio();
		release();
	}
	private void initSystemAudio() {
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}
	@Override
	public void setFullScreen() {
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	/**
	 * The count is rounded up when there is a fraction, and only the last star drawn may be half.
	 * Example: 3.2 gives three full stars and one half.
	 */
	private void showStar(double level) {
		boolean isHasHalf = isHasHalf(level);
		int starCount = (int) level;
		if (isHasHalf) {
			starCount++;
		}
		for (int i = 0; i < starCount; i++) {
			if(i == starCount-1){
				if(isHasHalf){
					starArray[i].setImageResource((mJmediaRes.getResourceWraper().getDrawable("star_half")));
				}else{
					starArray[i].setImageResource((mJmediaRes.getResourceWraper().getDrawable("star_full")));
				}
			}else{
				starArray[i].setImageResource((mJmediaRes.getResourceWraper().getDrawable("star_full")));
			}
			
			starArray[i].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns true when the value has a fractional part: 4.5 gives true, 4.0 gives false.
	 */
	private boolean isHasHalf(double level) {
		int i = (int) level;
		if (i < level) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Filled in setData before showStar indexes it, so it holds at most five stars.
	 */
	private ImageView[] starArray = null;
	/**
	 * The dialog receiver is registered only if it does not exist yet; a failure to register the
	 * system-event receiver is printed and ignored.
	 */
	private void regReceiver() {
			if (mDialogReceiver == null) {
				mDialogReceiver = new DialogReceiver();
				mContext.registerReceiver(mDialogReceiver, new IntentFilter(
						"dialog_action"));
			}
		try {
			IntentFilter intentFile = new IntentFilter();
			intentFile.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			intentFile.addAction(Intent.ACTION_SCREEN_ON);
			intentFile.addAction(Intent.ACTION_SCREEN_OFF);
			intentFile.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mHomeKeyEventReceiver, intentFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private DialogReceiver mDialogReceiver;
	/**
	 * Handles the int extra "dialog_action": 1 resumes playback. Value 2 reports a play failure,
	 * checks the next ad, unregisters this receiver and finishes the Activity directly, without
	 * close(), so no close is counted and audio is not unmuted.
	 */
	public class DialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			int dialogAction = intent.getIntExtra("dialog_action", 0);
			switch (dialogAction) {
			case 1:
				iVideoPlayer.onRestart();
				break;
			case 2:
				try {
					Entry.getmListener().onPlayFail("do not play finish");
				} catch (Exception e) {

				}
				// 检查下一个广告是否就绪
				LmUtil.isNextAdReady(mContext);
				mContext.unregisterReceiver(mDialogReceiver);
				 mActivity.finish();
				
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onCreate() {
		setView();
		setData();
	}
	@Override
	public void setViewClosed() {
		isViewClosed = true;
	}
	@Override
	public TaskItemModel getTaskItem() {
		if(task != null){
			if (DroidUtils.isVideoExist(task)) {
				return task;
			}
		}
		return null;
	}
	@Override
	public void onResume() {
		if(iVideoPlayer != null){
			iVideoPlayer.onResume();
		}
	}
	@Override
	public void onRestart() {
		if(iVideoPlayer != null){
			iVideoPlayer.onHomeRestart();
		}
	}

}
