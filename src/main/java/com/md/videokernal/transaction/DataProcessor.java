/*
 * Parses three JSON arrays from the server and writes each element through DbManager as a task,
 * setting or play order row. A malformed element stops the loop with JSONException, and elements
 * before it stay written. Storing the play order ends by starting the video download.
 */
package com.md.videokernal.transaction;

import android.content.Context;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器下发的任务、设置和播放顺序存入数据库；键为表的列名
 */
public class DataProcessor {
	private static DataProcessor mInstance = null;
	private Context mContext;

	private DataProcessor(Context context) {
		mContext = context;
	}

	/**
	 * Keyed to the application context; a call with a different application context replaces the
	 * instance.
	 */
	public static synchronized DataProcessor getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new DataProcessor(app);
		}
		return mInstance;
	}

	public void resolveTaskData(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			DbManager.getInstance(mContext).insertOrUpdateTaskData(new TaskItemModel(array.getJSONObject(i)));
		}
	}

	public void resolveSettingData(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// A missing key_name throws; a missing key_value becomes the empty string and a
			// missing enable becomes 1.
			DbManager.getInstance(mContext).setOrUpdateSetting(new SettingModel(item.getString("key_name"),
					item.optString("key_value"), item.optInt("enable", 1)));
		}
	}

	/** 播放顺序存好后开始下载需要的视频 */
	public void resolvePlayOrder(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// All three ids are required; getInt also accepts numeric strings such as "7".
			DbManager.getInstance(mContext).insertOrUpdatePlayOrder(new PlayOrderModel(item.getInt("id"),
					item.getInt("play_id"), item.getInt("task_id")));
		}
		// Runs only after every entry is stored, so the download sees the complete order.
		FileDownloadManager.getInstance(mContext).startDownloadVideo();
	}
}
