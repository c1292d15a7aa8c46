/*
 * Three in-memory guards coordinate the background threads: a flag lets one video thread run at a
 * time, a set of temp-file paths stops the same file from being fetched twice, and a map reports
 * APK progress through getDownloadProgress. Every transfer goes through download, which resumes
 * from the saved byte count when the partial file still matches it, records the position after
 * each buffer, and drops the record once the length checks out. The caller then renames the temp
 * file and updates the database, and a finished video marks every task that shares its URL.
 */
package com.md.videokernal.download;

import android.content.Context;
import android.os.Environment;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.ImageHelper;
import com.md.videokernal.utils.LmLog;
import com.md.videokernal.utils.StreamFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 视频、安装包、音频的下载，各在后台线程里进行，支持断点续传。
 * 文件都放在外部存储的 play/ 下：play/video/<url最后一段>，play/mp3/<url最后一段>，
 * play/apk/<taskId>_<包名>.apk（下完改名为 <包名>.apk）。
 * 下载中的视频和音频写在同目录的 <文件名>.tmp，下完改名。
 * 续传记录（filedownlog）以正在写的那个文件的绝对路径为键，只用线程 0。
 */
public class FileDownloadManager {
	/**
	 * A different application context replaces the instance, and the replacement starts with no
	 * locks held and no progress.
	 */
	private static FileDownloadManager mInstance = null;
	private Context mContext;
	// 同一时刻只下一个视频
	private boolean mVideoDownloading = false;
	// 正在写的文件路径，同一文件不会同时下两次
	private final Set<String> mRunning = new HashSet<String>();
	// 安装包进度：video_task_id -> 0..100
	private final Map<Integer, Integer> mApkProgress = new HashMap<Integer, Integer>();

	private FileDownloadManager(Context context) {
		mContext = context;
	}

	public static synchronized FileDownloadManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new FileDownloadManager(app);
		}
		return mInstance;
	}

	/** 依次下载 getNeedDownloadTask 给出的视频，直到没有需要下载的；失败就停 */
	public void startDownloadVideo() {
		// Returns at once while a video thread runs; that thread keeps querying for work, so tasks
		// added meanwhile can still be picked up.
		if (!lockVideo()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each pass takes the first task of a fresh query; a successful download marks
					// it finished in the database before the next query.
					while (true) {
						ArrayList<TaskItemModel> list = DbManager.getInstance(mContext).getNeedDownloadTask();
						if (list == null || list.isEmpty()) {
							break;
						}
						// Any failure ends this thread, and the remaining tasks wait for a later
						// call.
						if (!downloadVideo(list.get(0))) {
							break;
						}
					}
				} finally {
					// Released in finally, so an exception cannot leave the flag set and block
					// every later video download.
					unlockVideo();
				}
			}
		}).start();
	}

	/** 下载这个任务的视频；已有视频在下载时不做 */
	public void startDownloadVideoByTask(final TaskItemModel task) {
		if (task == null || task.getVideo_download_url().equals("")) {
			return;
		}
		// Uses the same lock as startDownloadVideo, so this task is skipped, not queued, while
		// another video downloads.
		if (!lockVideo()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadVideo(task);
				} finally {
					unlockVideo();
				}
			}
		}).start();
	}

	/** 下载安装包到 play/apk/<taskId>_<包名>.apk，完整后改名为 <包名>.apk 并记入数据库 */
	public void startDownloadApk(final TaskItemModel task) {
		if (task == null || task.getApk_download_url().equals("")) {
			return;
		}
		final int taskId = task.getVideo_task_id();
		// The temp name includes the task id, so two tasks with the same package write to separate
		// files.
		final File temp = getApkTempFile(task);
		// A second call for the same task while it runs is dropped here.
		if (!lockFile(temp)) {
			return;
		}
		synchronized (mApkProgress) {
			// Reset to 0 before the thread starts, so a previous 100 does not show during the new
			// download.
			mApkProgress.put(taskId, 0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File apk = new File(getDir("apk"), task.getApk_pkg_name() + ".apk");
					// The counter, the path and 100 are set only after both the download and the
					// rename succeed; on failure the progress stays below 100.
					if (download(task.getApk_download_url(), temp, taskId)
							&& StreamFileUtils.renameFile(temp, apk)) {
						DbManager.getInstance(mContext).AddDownloadFinishCount(taskId);
						DbManager.getInstance(mContext).setDownloadFinish(taskId, apk.getAbsolutePath());
						synchronized (mApkProgress) {
							mApkProgress.put(taskId, 100);
						}
					}
				} finally {
					unlockFile(temp);
				}
			}
		}).start();
	}

	/** 下载任务的配音到 play/mp3/<url最后一段>，已有则不下 */
	public void startDownloadMp3(TaskItemModel task) {
		if (task == null || task.getVideo_voiceurl().equals("")) {
			return;
		}
		final String url = task.getVideo_voiceurl();
		final File mp3 = new File(getDir("mp3"), getFileName(url));
		// A finished track exists only under its final name, because partial data stays in the
		// .tmp file, so this check is enough.
		if (mp3.isFile()) {
			return;
		}
		final File temp = new File(mp3.getAbsolutePath() + ".tmp");
		if (!lockFile(temp)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// -1 turns off progress tracking, as it does for videos.
					if (download(url, temp, -1)) {
						StreamFileUtils.renameFile(temp, mp3);
					}
				} finally {
					unlockFile(temp);
				}
			}
		}).start();
	}

	/** 这个任务的安装包是否正在下载 */
	public boolean isDownloadingApk(TaskItemModel task) {
		synchronized (mRunning) {
			// True only while this task's thread holds its temp path; lockFile and unlockFile keep
			// the set in step.
			return mRunning.contains(getApkTempFile(task).getAbsolutePath());
		}
	}

	/** 安装包下载进度 0..100，下完为 100 */
	public int getDownloadProgress(int taskId) {
		synchronized (mApkProgress) {
			Integer progress = mApkProgress.get(taskId);
			// Unknown task ids read as 0, the same as a download that has just started.
			return progress == null ? 0 : progress;
		}
	}

	/** 视频文件：play/video/<url最后一段> */
	public static File getVideoFile(String url) {
		// Depends only on the URL, so two tasks whose URLs end in the same last segment share one
		// file.
		return new File(getDir("video"), getFileName(url));
	}

	/**
	 * Synchronized on the instance, so the check and the set happen as one step and only one
	 * caller gets true.
	 */
	private synchronized boolean lockVideo() {
		if (mVideoDownloading) {
			return false;
		}
		mVideoDownloading = true;
		return true;
	}

	private synchronized void unlockVideo() {
		mVideoDownloading = false;
	}

	private boolean lockFile(File file) {
		synchronized (mRunning) {
			// add returns false when the path is already present, which is the test for a running
			// download.
			return mRunning.add(file.getAbsolutePath());
		}
	}

	private void unlockFile(File file) {
		synchronized (mRunning) {
			mRunning.remove(file.getAbsolutePath());
		}
	}

	// 预览图先取到 play/img，再下视频；视频完整后把同一地址的任务都标为已下载
	private boolean downloadVideo(TaskItemModel task) {
		String url = task.getVideo_download_url();
		if (url.equals("")) {
			return false;
		}
		// The preview is requested before the video; an empty preview URL skips it.
		if (!task.getVideo_preview_img().equals("")) {
			ImageHelper.getInstance(mContext).loadImageFile(task.getVideo_preview_img());
		}
		File video = getVideoFile(url);
		File temp = new File(video.getAbsolutePath() + ".tmp");
		if (!lockFile(temp)) {
			return false;
		}
		try {
			// The rename runs only after download returns true, and nothing in the database
			// changes if either step fails.
			if (!download(url, temp, -1) || !StreamFileUtils.renameFile(temp, video)) {
				return false;
			}
		} finally {
			// Unlocked before the database update, which runs only on success.
			unlockFile(temp);
		}
		String ids = DbManager.getInstance(mContext).getAllIdByDownloadUrl(url);
		// An empty result "" splits into one empty piece, which is skipped; "3,7" marks tasks 3
		// and 7.
		for (String id : ids.split(",")) {
			if (!id.equals("")) {
				DbManager.getInstance(mContext).setDownloadVideoFinishById(Integer.parseInt(id),
						video.getAbsolutePath(), 1);
			}
		}
		return true;
	}

	/**
	 * 把 url 下到 file。有续传记录且文件长度与之相同时带 Range 续传（206 接着写，200 从头写）。
	 * taskId >= 0 时记录安装包进度。完整时删除记录并返回 true。
	 */
	private boolean download(String url, File file, int taskId) {
		// The temp file's path keys the record, so a later call for the same file finds its saved
		// position.
		String key = file.getAbsolutePath();
		DbManager db = DbManager.getInstance(mContext);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			long done = 0;
			Integer saved = db.getDownloadData(key).get(0);
			// Resumes only when the file is exactly as long as recorded; with 5000 saved but a
			// 4096-byte file, done stays 0 and the download starts over.
			if (saved != null && saved > 0 && file.isFile() && file.length() == saved) {
				done = saved;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// For example, done 5000 sends "bytes=5000-".
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// A 200 means the whole file is coming, so writing restarts from 0 even if a Range was
			// sent.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL || done == 0) {
				LmLog.i("download", url + " answered " + code);
				return false;
			}
			long length = conn.getContentLengthLong();
			// -1 when the server gives no length; otherwise, for example, 5000 already done plus
			// 3000 sent gives 8000.
			long total = length < 0 ? -1 : done + length;
			// The old record is replaced by one at the current position before any byte is
			// written.
			db.deleteDownloadData(key);
			Map<Integer, Integer> data = new HashMap<Integer, Integer>();
			// Positions are kept as int, which covers files up to Integer.MAX_VALUE bytes.
			data.put(0, (int) done);
			db.saveDownloadData(key, data);

			in = conn.getInputStream();
			// Appends when resuming and truncates otherwise.
			out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Saved after each buffer, so an interrupted transfer resumes from the last buffer
				// written.
				db.upDownloadDate(key, 0, (int) done);
				// Reported only for APKs with a known length; for example, 4000 of 8000 bytes
				// gives 50, and the value is capped at 99.
				if (taskId >= 0 && total > 0) {
					synchronized (mApkProgress) {
						// 100 留给改名之后
						mApkProgress.put(taskId, (int) Math.min(99, done * 100 / total));
					}
				}
			}
			// Closed before the length check; out is set to null so the finally block does not
			// close it a second time.
			out.close();
			out = null;
			// With a known length, a short transfer fails and keeps its record for the next try;
			// with an unknown length, reaching the end of the stream counts as complete.
			if (total >= 0 && done != total) {
				return false;
			}
			db.deleteDownloadData(key);
			return true;
		} catch (Exception e) {
			// Any exception, timeouts included, leaves the record in place so the next call can
			// resume.
			LmLog.i("download", url + " failed: " + e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				// Runs on every path, success or failure.
				conn.disconnect();
			}
		}
	}

	private File getApkTempFile(TaskItemModel task) {
		return new File(getDir("apk"), task.getVideo_task_id() + "_" + task.getApk_pkg_name() + ".apk");
	}

	private static File getDir(String name) {
		// Every directory sits under play/ on external storage.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/play/" + name);
	}

	// url 的最后一段
	private static String getFileName(String url) {
		// For example, "a/b/c.mp4" gives "c.mp4"; with no '/', the whole string comes back.
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
