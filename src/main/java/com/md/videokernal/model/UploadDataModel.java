/*
 * Wraps a task and serializes its task id and its six play, close, download and install counters
 * into one JSON object.
 */
package com.md.videokernal.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个任务待上传的统计数
 */
public class UploadDataModel {
	private TaskItemModel task;

	public UploadDataModel(TaskItemModel task) {
		this.task = task;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Keys match the column names TaskItemModel reads.
		json.put("video_task_id", task.getVideo_task_id());
		json.put("video_play_count", task.getVideo_play_count());
		json.put("video_play_finish", task.getVideo_play_finish());
		json.put("video_close_count", task.getVideo_close_count());
		json.put("apk_download_click_count", task.getApk_download_click_count());
		json.put("apk_download_count", task.getApk_download_count());
		json.put("apk_install", task.getApk_install());
		return json;
	}
}
