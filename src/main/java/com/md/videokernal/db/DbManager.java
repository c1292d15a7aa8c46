/*
 * Every public method is synchronized on this instance and forwards to the DbHelper, most of them
 * unchanged. The exceptions are the counters, which each pass a column name to setCount; the
 * setting helpers, which wrap values in a SettingModel or turn numbers into text; and
 * setDownloadFinish, which runs its own SQL. getInstance keeps one instance for the application
 * context and builds a new one, with a new DbHelper, when a different application context arrives.
 */
package com.md.videokernal.db;

import android.content.Context;

import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.UploadDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用访问数据库的唯一入口，操作落在一个 DbHelper 上；
 * 下载线程与主线程共用它，调用逐个进行（DbHelper 的查询会关闭数据库）
 */
public class DbManager {
	private static DbManager mInstance = null;
	private Context mContext;
	private DbHelper mDbHelper;

	private DbManager(Context context) {
		mContext = context;
		mDbHelper = new DbHelper(context);
	}

	public static synchronized DbManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compares by identity, so a new application object gets a new DbManager and DbHelper.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new DbManager(app);
		}
		return mInstance;
	}

	// 统计数 +1
	public synchronized void AddShowCount(int taskId) {
		// Each counter passes its own column name to setCount; this one is video_play_count.
		mDbHelper.setCount("video_play_count", taskId);
	}

	public synchronized void AddPlayFinishCount(int taskId) {
		mDbHelper.setCount("video_play_finish", taskId);
	}

	public synchronized void AddCloseCount(int taskId) {
		mDbHelper.setCount("video_close_count", taskId);
	}

	public synchronized void AddDownloadClickCount(int taskId) {
		mDbHelper.setCount("apk_download_click_count", taskId);
	}

	public synchronized void AddDownloadFinishCount(int taskId) {
		mDbHelper.setCount("apk_download_count", taskId);
	}

	/** 记录下载完成的安装包路径 */
	public synchronized void setDownloadFinish(int taskId, String apkPath) {
		// Sets apk_download_path on every video_item row with this video_task_id, not only on one
		// row.
		mDbHelper.getWritableDatabase().execSQL("update video_item set apk_download_path=? where video_task_id=?",
				new Object[] { apkPath, taskId });
	}

	public synchronized List<TaskItemModel> getMoreApkList(String pkgName) {
		return mDbHelper.getRecommendTask(pkgName);
	}

	public synchronized void clearStatisticsData() {
		mDbHelper.clearStatistData();
	}

	public synchronized void setSettingValue(String keyName, String keyValue) {
		// Every setting written through this helper gets 1 as the third SettingModel field.
		mDbHelper.setOrUpdateSetting(new SettingModel(keyName, keyValue, 1));
	}

	public synchronized void setRetCode(int retCode) {
		// Stored as text under ret_code; for example, 200 is stored as "200".
		setSettingValue("ret_code", String.valueOf(retCode));
	}

	public synchronized void setErrMsg(String errMsg) {
		setSettingValue("err_msg", errMsg);
	}

	public synchronized String getSettingValue(String keyName) {
		return mDbHelper.getSettingValue(keyName);
	}

	public synchronized int getIntSettingValue(String keyName) {
		return mDbHelper.getIntSettingValue(keyName);
	}

	public synchronized void setOrUpdateSetting(SettingModel model) {
		mDbHelper.setOrUpdateSetting(model);
	}

	public synchronized void insertOrUpdateTaskData(TaskItemModel model) {
		mDbHelper.insertOrUpdateTaskData(model);
	}

	public synchronized void insertOrUpdatePlayOrder(PlayOrderModel model) {
		mDbHelper.insertOrUpdatePlayOrder(model);
	}

	public synchronized void delePlayOrderTable() {
		mDbHelper.delePlayOrderTable();
	}

	public synchronized TaskItemModel getShowVideoTask(int videoId) {
		return mDbHelper.getShowVideoTask(videoId);
	}

	/**
	 * The example host polls this with 0 until it returns a task.
	 */
	public synchronized TaskItemModel getShowVideoTaskById(int videoId) {
		return mDbHelper.getShowVideoTaskById(videoId);
	}

	public synchronized ArrayList<TaskItemModel> getShowVideoList() {
		return mDbHelper.getShowVideoList();
	}

	public synchronized TaskItemModel getRedPackageTask() {
		return mDbHelper.getRedPackageTask();
	}

	public synchronized ArrayList<TaskItemModel> getNeedDownloadTask() {
		return mDbHelper.getNeedDownloadTask();
	}

	/**
	 * Gives the matching ids as one comma-separated string, which FileDownloadManager splits and
	 * parses.
	 */
	public synchronized String getAllIdByDownloadUrl(String downloadUrl) {
		return mDbHelper.getAllIdByDownloadUrl(downloadUrl);
	}

	public synchronized void setDownloadVideoFinishById(int taskId, String localPath, int finish) {
		// FileDownloadManager passes 1 for finish, together with the absolute path of the
		// completed video.
		mDbHelper.setDownloadVideoFinishById(taskId, localPath, finish);
	}

	public synchronized boolean isExistDb() {
		return mDbHelper.isExistDb();
	}

	public synchronized void setClickTag(int taskId) {
		mDbHelper.setClickTag(taskId);
	}

	public synchronized void setPlayStatus(int id) {
		mDbHelper.setPlayStatus(id);
	}

	public synchronized boolean getIsNextAdReady() {
		return mDbHelper.getIsNextAdReady();
	}

	public synchronized int getHasPlayedCount() {
		return mDbHelper.getHasPlayedCount();
	}

	public synchronized String getLastAdOrderId() {
		return mDbHelper.getLastAdOrderId();
	}

	public synchronized ArrayList<UploadDataModel> getUploadData() {
		return mDbHelper.getUploadData();
	}

	// 断点续传记录
	public synchronized Map<Integer, Integer> getDownloadData(String path) {
		// Maps thread id to byte position; the caller only reads key 0 with get(0), so a map must
		// come back even when there is no record.
		return mDbHelper.getDownloadData(path);
	}

	public synchronized void saveDownloadData(String path, Map<Integer, Integer> map) {
		mDbHelper.saveDownloadData(path, map);
	}

	public synchronized void upDownloadDate(String path, int threadId, int pos) {
		// Called after every buffer written, up to 8192 bytes at a time, so the saved position
		// trails the file by at most one buffer.
		mDbHelper.upDownloadDate(path, threadId, pos);
	}

	public synchronized void deleteDownloadData(String path) {
		// Called both before a fresh record is saved and after a download completes.
		mDbHelper.deleteDownloadData(path);
	}
}
