/*
 * Carries one ad task's flags, counters and text fields. They are read either from the current row
 * of a database cursor or from a server JSON object, and both paths go through one shared
 * column-lookup constructor. Each source hands every column over as text or null. Integers are
 * parsed through a double, so "3" and "3.0" both give 3, and missing, null or unparsable values
 * become 0; missing text becomes the empty string. The rest is getters, plus setters for id, task
 * id, image URL and download URL.
 */
package com.md.videokernal.model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * 一条广告任务，字段与 video_item 表的列同名
 */
public class TaskItemModel {

	/** 按列名取值，空值为 null */
	private interface Column {
		/**
		 * Returns the column's text, or null when the column is absent or holds null.
		 */
		String get(String name);
	}
	private int id;
	private int video_task_id;
	private int video_cp_id;
	private int video_type;
	private int video_show_pos;
	private int video_action;
	private int apk_is_detail;
	private int apk_type;
	private int apk_is_install;
	private int apk_is_open;
	private int task_max_show_count;
	private int task_level;
	private int task_enable;
	private int apk_down_auto;
	/**
	 * The counters from here through apk_install are the ones UploadDataModel sends to the server.
	 */
	private int video_play_count;
	private int video_play_finish;
	private int video_close_count;
	private int apk_download_click_count;
	private int apk_download_count;
	private int apk_install;
	/**
	 * String fields start empty; the reading constructors replace them with toText results, which
	 * are never null.
	 */
	private String video_download_url = "";
	private String video_img_url = "";
	private String video_download_path = "";
	private String video_preview_img = "";
	private String video_voiceurl = "";
	private String apk_pkg_name = "";
	private String apk_name = "";
	private String apk_topimg = "";
	private String apk_bgcolor = "";
	private String apk_color = "";
	private String apk_download_url = "";
	private String apk_ico_url = "";
	private String apk_notification_url = "";
	private String apk_desc = "";
	private String apk_size = "";
	private String apk_slogan = "";

	/**
	 * Leaves every int at 0 and every string empty.
	 */
	public TaskItemModel() {
	}

	/** 从游标当前行读取，按列名取值 */
	public TaskItemModel(final Cursor cursor) {
		this(new Column() {
			public String get(String name) {
				// getColumnIndex returns -1 for a column the query did not select; that case is
				// checked before isNull and is treated like a SQL null.
				int index = cursor.getColumnIndex(name);
				return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
			}
		});
	}

	/** 从服务器下发的任务读取，键为表的列名 */
	public TaskItemModel(final JSONObject json) {
		this(new Column() {
			public String get(String name) {
				// isNull is true both for a missing key and for a JSON null; any other value,
				// numbers included, comes back as text, so 3.0 reads as "3.0".
				return json.isNull(name) ? null : json.optString(name);
			}
		});
	}

	/**
	 * Every read goes through toInt or toText, so an absent column gives 0 or an empty string
	 * rather than null.
	 */
	private TaskItemModel(Column column) {
		id = toInt(column.get("id"));
		video_task_id = toInt(column.get("video_task_id"));
		video_cp_id = toInt(column.get("video_cp_id"));
		video_type = toInt(column.get("video_type"));
		video_show_pos = toInt(column.get("video_show_pos"));
		video_action = toInt(column.get("video_action"));
		apk_is_detail = toInt(column.get("apk_is_detail"));
		apk_type = toInt(column.get("apk_type"));
		apk_is_install = toInt(column.get("apk_is_install"));
		apk_is_open = toInt(column.get("apk_is_open"));
		task_max_show_count = toInt(column.get("task_max_show_count"));
		task_level = toInt(column.get("task_level"));
		task_enable = toInt(column.get("task_enable"));
		apk_down_auto = toInt(column.get("apk_down_auto"));
		video_play_count = toInt(column.get("video_play_count"));
		video_play_finish = toInt(column.get("video_play_finish"));
		video_close_count = toInt(column.get("video_close_count"));
		apk_download_click_count = toInt(column.get("apk_download_click_count"));
		apk_download_count = toInt(column.get("apk_download_count"));
		apk_install = toInt(column.get("apk_install"));
		video_download_url = toText(column.get("video_download_url"));
		video_img_url = toText(column.get("video_img_url"));
		video_download_path = toText(column.get("video_download_path"));
		video_preview_img = toText(column.get("video_preview_img"));
		video_voiceurl = toText(column.get("video_voiceurl"));
		apk_pkg_name = toText(column.get("apk_pkg_name"));
		apk_name = toText(column.get("apk_name"));
		apk_topimg = toText(column.get("apk_topimg"));
		apk_bgcolor = toText(column.get("apk_bgcolor"));
		apk_color = toText(column.get("apk_color"));
		apk_download_url = toText(column.get("apk_download_url"));
		apk_ico_url = toText(column.get("apk_ico_url"));
		apk_notification_url = toText(column.get("apk_notification_url"));
		apk_desc = toText(column.get("apk_desc"));
		apk_size = toText(column.get("apk_size"));
		apk_slogan = toText(column.get("apk_slogan"));
	}

	private static int toInt(String value) {
		try {
			// Going through double lets "3.0" and "3.9" give 3 (truncated toward zero) and "1e2"
			// give 100. Non-numeric text gives 0, "NaN" casts to 0, and values beyond int range
			// clamp to Integer.MAX_VALUE or MIN_VALUE.
			return value == null ? 0 : (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Maps null to the empty string so string getters never return null after reading.
	 */
	private static String toText(String value) {
		return value == null ? "" : value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideo_task_id() {
		return video_task_id;
	}

	public void setVideo_task_id(int video_task_id) {
		this.video_task_id = video_task_id;
	}

	public int getVideo_cp_id() {
		return video_cp_id;
	}

	public int getVideo_type() {
		return video_type;
	}

	public int getVideo_show_pos() {
		return video_show_pos;
	}

	public int getVideo_action() {
		return video_action;
	}

	public int getApk_is_Detail() {
		return apk_is_detail;
	}

	public int getApk_type() {
		return apk_type;
	}

	public int getApk_is_install() {
		return apk_is_install;
	}

	public int getApk_is_open() {
		return apk_is_open;
	}

	public int getTask_max_show_count() {
		return task_max_show_count;
	}

	public int getTask_level() {
		return task_level;
	}

	public int getTask_enable() {
		return task_enable;
	}

	public int getApk_down_auto() {
		return apk_down_auto;
	}

	public int getVideo_play_count() {
		return video_play_count;
	}

	public int getVideo_play_finish() {
		return video_play_finish;
	}

	public int getVideo_close_count() {
		return video_close_count;
	}

	public int getApk_download_click_count() {
		return apk_download_click_count;
	}

	public int getApk_download_count() {
		return apk_download_count;
	}

	public int getApk_install() {
		return apk_install;
	}

	public String getVideo_download_url() {
		return video_download_url;
	}

	public String getVideo_img_url() {
		return video_img_url;
	}

	public void setVideo_img_url(String video_img_url) {
		this.video_img_url = video_img_url;
	}

	public String getVideo_download_path() {
		return video_download_path;
	}

	public String getVideo_preview_img() {
		return video_preview_img;
	}

	public String getVideo_voiceurl() {
		return video_voiceurl;
	}

	public String getApk_pkg_name() {
		return apk_pkg_name;
	}

	public String getApk_name() {
		return apk_name;
	}

	public String getApk_topimg() {
		return apk_topimg;
	}

	public String getApk_bgcolor() {
		return apk_bgcolor;
	}

	public String getApk_color() {
		return apk_color;
	}

	public String getApk_download_url() {
		return apk_download_url;
	}

	public void setApk_download_url(String apk_download_url) {
		this.apk_download_url = apk_download_url;
	}

	public String getApk_ico_url() {
		return apk_ico_url;
	}

	public String getApk_notification_url() {
		return apk_notification_url;
	}

	public String getApk_desc() {
		return apk_desc;
	}

	public String getApk_size() {
		return apk_size;
	}

	public String getApk_slogan() {
		return apk_slogan;
	}
}
