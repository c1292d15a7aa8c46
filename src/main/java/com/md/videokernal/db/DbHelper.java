/*
 * Keeps the SDK's local SQLite store: ad task rows in video_item, a server-supplied play order in
 * play_order, the play_order ids already shown in played, key/value settings in global_setting,
 * and per-thread download progress in filedownlog. Every method shares the single mDb handle,
 * opening it lazily when null; most error paths close it and set it back to null so the next call
 * reopens it. Upserts from the server fill video_item and play_order first. Selection methods then
 * walk play_order in play_id order, skipping played ids, and join each row to a downloaded
 * video_item by task id. Some of them also check installed packages and files on disk and can
 * start a video download. Counters in video_item are bumped by the set methods, read by
 * getUploadData, and folded into an aggregate by clearStatistData.
 */
package com.md.videokernal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.interfaces.IDBHelper;
import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.UploadDataModel;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.FileHelper;
import com.md.videokernal.utils.LmUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper implements IDBHelper {

	/** 创建主任务数据表 */
	private final static String DbVideoItemTabel = "CREATE TABLE IF NOT EXISTS video_item("
			+ "id INTEGER PRIMARY KEY," + "video_task_id INTEGER," + "video_cp_id INTEGER," + "video_type INTEGER,"
			+ "video_show_pos INTEGER," + "video_action INTEGER," + "video_download_url TEXT,"
			+ "video_img_url TEXT," + "video_download_path TEXT," + "video_download_finish INTEGER,"
			+ "video_play_count INTEGER," + "video_play_finish INTEGER," + "video_close_count INTEGER,"
			+ "video_preview_img TEXT," + "video_voiceurl TEXT," + "apk_download_click_count INTEGER," +
			// 包名
			"apk_pkg_name TEXT," + "apk_name TEXT," + "apk_topimg TEXT," + "apk_bgcolor TEXT," + "apk_color TEXT,"
			+ "apk_is_detail INTEGER,"
			+ "apk_download_url TEXT,"
			+ "apk_ico_url TEXT,"
			+ "apk_notification_url TEXT,"
			+ "apk_download_path TEXT,"
			+ "apk_desc TEXT,"
			+ "apk_size TEXT,"
			+ "apk_slogan TEXT,"
			+ "apk_down_auto INTEGER,"
			// 记录是否点击
			+ "apk_click_tag INTEGER,"
			+ "video_play_count_aggr INTEGER,"
			+ "apk_click_count INTEGER,"
			+ "apk_download_count INTEGER,"
			+ "apk_install INTEGER,"
			// 是否上传数据
			+ "is_upload INTEGER,"
			+ "apk_type INTEGER,"
			+ "apk_is_install INTEGER,"
			+ "apk_is_open INTEGER,"
			+ "task_max_show_count INTEGER,"
			+ "task_level INTEGER," + "task_enable INTEGER)";

	/**
	 * id is the server's id passed through insertOrUpdatePlayOrder, not an autoincrement. play_id
	 * gives the display order, and task_id matches video_item.video_task_id.
	 */
	private final static String DbPlayOrderTable = "CREATE TABLE IF NOT EXISTS play_order("
			+ "id INTEGER PRIMARY KEY NOT NULL," + "play_id INTEGER," + "task_id INTEGER)";

	/** 播放过的任务表 */
	private final static String DbPlayedTable = "CREATE TABLE IF NOT EXISTS played("
			+ "id INTEGER PRIMARY KEY NOT NULL)";

	/** 创建全局设置表 */
	private final static String DbGlobalSetting = "CREATE TABLE IF NOT EXISTS global_setting("
			+ "id INTEGER PRIMARY KEY," + "key_name TEXT," + "key_value TEXT," + "enable INTEGER)";

	/**
	 * Holds one row per download thread of a file, keyed by downpath and threadid, with the bytes
	 * done in downlength. getDownloadData, saveDownloadData, upDownloadDate and deleteDownloadData
	 * are its only users.
	 */
	private final static String DbFilelog = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";

	/**
	 * Shared by every method. A null value means "reopen on next use", and the catch blocks in
	 * most methods close it and reset it to null after a failure.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Used only by onUpgrade. Neither drop statement has IF EXISTS.
	 */
	private String DropVideoItem = "drop table video_item";

	private String DropVideoSetting = "drop table global_setting";

	/**
	 * Static, so each new DbHelper replaces it for all instances. It is passed to the
	 * package-install checks, FileHelper, FileDownloadManager and SharePreferenceHelper.
	 */
	private static Context mContext;

	public DbHelper(Context context) {
		// Schema version 9: opening a database stored with a lower version runs onUpgrade, and
		// opening a missing one runs onCreate.
		super(context, DbHelper.getDbName(context), null, 9);
		mContext = context;
		// The first open runs onCreate or onUpgrade before returning, and those callbacks already
		// point mDb at the same database.
		mDb = getReadableDatabase();
	}

	public static String getDbName(Context context) {
		// The context argument is not read, so every caller gets the same database file name.
		return "lmvideo_db";
	}

	/**
	 * Runs once when the database file is first created. mDb is set before createTable so the
	 * create methods, which read mDb, have a handle during the callback.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		mDb = db;
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only global_setting, video_item and filedownlog are dropped. play_order and played keep
		// their rows, because createTable uses CREATE TABLE IF NOT EXISTS for them.
		try {
			db.execSQL(DropVideoSetting);
			db.execSQL(DropVideoItem);
			db.execSQL("DROP TABLE IF EXISTS filedownlog");
			createTable(db);
		} catch (Exception e) {
		}

	}

	/**
	 * Each create method reads mDb rather than taking a parameter, so mDb must be assigned first.
	 * Every create method returns a status, but all of them are ignored and this always returns
	 * true.
	 */
	public boolean createTable(SQLiteDatabase db) {

		mDb = db;
		this.createVideoItemTable();
		this.createPlayOrderTable();
		this.createPlayedTable();
		this.createSettingTable();
		this.createDownloadItemTable();
		return true;
	}

	private boolean createDownloadItemTable() {
		// Unlike the other create methods, result starts true and only a null mDb makes it false.
		// A failing execSQL is printed but still returns true.
		boolean result = true;
		try {
			if (mDb == null) {
				result = false;
			} else {
				mDb.execSQL(DbFilelog);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 创建创意表表
	 * 
	 * @return
	 */
	private boolean createVideoItemTable() {
		// Returns false when mDb is null or the CREATE statement throws, and true otherwise.
		boolean result = false;
		if (mDb != null) {
			try {
				mDb.execSQL(DbVideoItemTabel);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	private boolean createPlayOrderTable() {
		boolean result = false;
		if (mDb != null) {
			try {
				mDb.execSQL(DbPlayOrderTable);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	private boolean createPlayedTable() {
		boolean result = false;
		if (mDb != null) {
			try {
				mDb.execSQL(DbPlayedTable);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 创建全局构成表
	 * 
	 * @return
	 */
	private boolean createSettingTable() {
		boolean result = false;
		if (mDb != null) {
			try {
				mDb.execSQL(DbGlobalSetting);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Exceptions are printed and swallowed, so callers such as insertOrUpdateTaskData and
	 * insertOrUpdatePlayOrder cannot tell whether the statement ran.
	 */
	public void execSql(String sql) {
		try {
			mDb.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 转义单引号，避免拼接进SQL字符串时出错
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside '...' in a concatenated query. For
		// example, it's becomes it''s. A null input stays null, and String.format then writes it
		// as the text null between the quotes.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * 设置或更新设置
	 * 
	 * @param model
	 */
	public void setOrUpdateSetting(SettingModel model) {
		// Upserts on key_name: it first looks up the id of an existing row with that key. If one
		// is found, that row is updated by id; otherwise a new row is inserted with insertOrThrow,
		// whose failure lands in the catch below.
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getWritableDatabase();
			}
			int id = -1;
			String query = "Select id From global_setting Where key_name = '" + escapeSql(model.getKey_name()) + "'";
			cursor = mDb.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			ContentValues values = new ContentValues();
			values.put("key_name", model.getKey_name());
			values.put("key_value", model.getKey_value());
			values.put("enable", model.getEnbale());
			if (id == -1) {
				mDb.insertOrThrow("global_setting", null, values);
			} else {
				mDb.update("global_setting", values, "id=" + id, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// After any failure the shared handle is closed and cleared, so the next call opens a
			// fresh database.
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 插入或者更新任务数据
	 * 
	 * @param model
	 */
	public void insertOrUpdateTaskData(TaskItemModel model) {
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getWritableDatabase();
			}
			int video_task_id = model.getVideo_task_id();
			// The upsert is keyed on video_task_id. Any matching row makes id non-negative, so the
			// update branch rewrites every row with that task id.
			String query = String.format("select * from video_item where video_task_id=%d", video_task_id);
			cursor = mDb.rawQuery(query, null);
			int id = -1;
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			if (id < 0) {
				// Inserts 28 columns, with format specifiers in the same order as the argument
				// list. Text values go through escapeSql before being quoted, and integers use %d.
				query = String
						.format("insert into video_item(video_task_id,video_cp_id,video_type,"
								+ "video_show_pos,video_action," + "video_download_url,video_img_url,video_preview_img,"
								+ "video_voiceurl,apk_pkg_name,apk_name,apk_topimg,apk_bgcolor," + "apk_color,"
								+ "apk_is_detail," + "apk_download_url,apk_ico_url,apk_notification_url,apk_desc,"
								+ "apk_size," + "apk_slogan," + "apk_type,apk_is_install,apk_is_open,"
								+ "task_max_show_count," + "task_level,task_enable,apk_down_auto)"
								+ " values(%d,%d,%d,%d,%d,'%s','%s','%s','%s','%s','%s','%s','%s','%s',%d,'%s','%s','%s','%s','%s','%s',%d,%d,%d,%d,%d,%d,%d)",
								model.getVideo_task_id(), model.getVideo_cp_id(), model.getVideo_type(),
								model.getVideo_show_pos(), model.getVideo_action(), escapeSql(model.getVideo_download_url()),
								escapeSql(model.getVideo_img_url()), escapeSql(model.getVideo_preview_img()), escapeSql(model.getVideo_voiceurl()),
								escapeSql(model.getApk_pkg_name()), escapeSql(model.getApk_name()), escapeSql(model.getApk_topimg()),
								escapeSql(model.getApk_bgcolor()), escapeSql(model.getApk_color()), model.getApk_is_Detail(),
								escapeSql(model.getApk_download_url()), escapeSql(model.getApk_ico_url()), escapeSql(model.getApk_notification_url()),
								escapeSql(model.getApk_desc()), escapeSql(model.getApk_size()), escapeSql(model.getApk_slogan()), model.getApk_type(),
								model.getApk_is_install(), model.getApk_is_open(), model.getTask_max_show_count(),
								model.getTask_level(), model.getTask_enable(), model.getApk_down_auto());
			} else {
				// The update rewrites the descriptive and flag columns but not video_task_id or
				// video_cp_id, and leaves every counter untouched. For example, a row with
				// video_play_count 3 still has 3 after a refresh from the server.
				query = String
						.format("update video_item set video_type=%d,"
								+ "video_show_pos=%d,video_action=%d," + "video_download_url='%s',"
								+ "video_img_url='%s',video_preview_img='%s',"
								+ "video_voiceurl='%s',apk_pkg_name='%s',apk_name='%s',"
								+ "apk_topimg='%s',apk_bgcolor='%s'," + "apk_color='%s'," + "apk_is_detail=%d,"
								+ "apk_download_url='%s',apk_ico_url='%s',apk_notification_url='%s',"
								+ "apk_desc='%s',apk_size='%s'," + "apk_slogan='%s'," + "apk_type=%d,"
								+ "apk_is_install=%d," + "apk_is_open=%d," + "task_max_show_count=%d,"
								+ "task_level=%d," + "task_enable=%d,apk_down_auto=%d"
								+ " where video_task_id=%d", model.getVideo_type(), model.getVideo_show_pos(),
								model.getVideo_action(), escapeSql(model.getVideo_download_url()), escapeSql(model.getVideo_img_url()),
								escapeSql(model.getVideo_preview_img()), escapeSql(model.getVideo_voiceurl()), escapeSql(model.getApk_pkg_name()),
								escapeSql(model.getApk_name()), escapeSql(model.getApk_topimg()), escapeSql(model.getApk_bgcolor()),
								escapeSql(model.getApk_color()), model.getApk_is_Detail(), escapeSql(model.getApk_download_url()),
								escapeSql(model.getApk_ico_url()), escapeSql(model.getApk_notification_url()), escapeSql(model.getApk_desc()),
								escapeSql(model.getApk_size()), escapeSql(model.getApk_slogan()), model.getApk_type(),
								model.getApk_is_install(), model.getApk_is_open(), model.getTask_max_show_count(),
								model.getTask_level(), model.getTask_enable(), model.getApk_down_auto(),
								video_task_id);
			}
			// Runs through execSql, so an SQL error is printed there and never reaches this
			// method's catch block.
			this.execSql(query);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void insertOrUpdatePlayOrder(PlayOrderModel model) {
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getWritableDatabase();
			}
			int server_id = model.getId();
			// play_order.id is taken directly from the model. An existing id is updated in place,
			// and a new one is inserted with the same id, so re-sending a server list does not
			// duplicate rows.
			String query = String.format("select * from play_order where id=%d", server_id);
			cursor = mDb.rawQuery(query, null);
			int id = -1;
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
				// The cursor is closed and nulled here, so the finally block does not close it a
				// second time.
				cursor.close();
				cursor = null;
			}
			if (id < 0) {
				query = String.format("insert into play_order(id,play_id,task_id)" + "values(%d,%d,%d)", model.getId(),
						model.getPaly_id(), model.getTask_id());
			} else {
				query = String.format("update play_order set play_id=%d,task_id=%d where id=%d", model.getPaly_id(),
						model.getTask_id(), server_id);
			}
			this.execSql(query);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public ArrayList<TaskItemModel> getNeedDownloadTask() {
		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			// Walks play_order in play_id order and, for each task, looks for a video_item whose
			// download has not finished. NULL video_download_finish counts as unfinished.
			String query = String.format(
					"select id,task_id from play_order group by task_id order by play_id ASC", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				int task_id = cursor.getInt(1);
				query = String.format(
						"select * from video_item where IfNull(video_download_finish,0)=0 " + "And video_task_id = %d Limit 1",
						task_id);
				Cursor c = mDb.rawQuery(query, null);
				c.moveToFirst();
				if (c.getCount() != 0) {
					TaskItemModel item = new TaskItemModel(c);
					try {
						taskList.add(item);
						c.close();
						// Returns as soon as one item is found, so the list holds at most one
						// task. Example: with tasks 7 (finished) and 9 (unfinished) in play order,
						// the result is [task 9]; an empty list means nothing is left to download,
						// and null means an error occurred.
						if (taskList.size() >= 1) {
							return taskList;
						}
						cursor.moveToNext();
					} catch (Exception ex) {
						ex.printStackTrace();
						return null;
					}
				} else {
					c.close();
					cursor.moveToNext();
				}
			}

		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return taskList;
	}

	public String getSettingValue(String keyName) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Disabled rows (enable NULL or 0) are treated as absent. A missing, disabled or failed
		// lookup returns the empty string.
		String value = "";
		Cursor cursor = null;
		try {
			String query = "Select key_value From global_setting Where IfNull(enable, 0) <> 0 "
					+ "And key_name = '" + escapeSql(keyName) + "' LIMIT 1";

			cursor = mDb.rawQuery(query, null);
			if (cursor == null) {
				return value;
			}
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	public int getIntSettingValue(String keyName) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Reads the TEXT key_value through Cursor.getInt, so SQLite's text-to-integer conversion
		// applies. A missing or disabled key gives 0.
		int value = 0;
		Cursor cursor = null;
		try {
			String query = "Select key_value From global_setting Where IfNull(enable, 0) <> 0 "
					+ "And key_name = '" + escapeSql(keyName) + "' LIMIT 1";
			cursor = mDb.rawQuery(query, null);
			if (cursor == null) {
				return value;
			}
			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
			}
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	public void setDownloadVideoFinishById(int itemId, String localPath, int finish) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		try {
			// itemId is matched against video_task_id, so every row sharing that task id gets the
			// same path and finish flag.
			String query = String.format("update video_item set video_download_path ='%s',"
					+ "video_download_finish=%d where video_task_id =%d", escapeSql(localPath), finish, itemId);
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public TaskItemModel getShowVideoTask(int videoId) {
		TaskItemModel item = null;
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			// A non-zero videoId bypasses the play order entirely and reads only that task's
			// downloaded row. Zero selects the next task to show from play_order entries not yet
			// recorded in played.
			if (videoId == 0) {
				String query = "";
				query = String.format("select id,task_id from play_order o where o.id not in "
						+ "(select id from played) order by play_id ASC", null);
				cursor = mDb.rawQuery(query, null);
				cursor.moveToFirst();
			} else {
				String query = String.format("select * from video_item where IfNull(video_download_finish,0)=1 "
						+ "And video_task_id = %d Limit 1", videoId);
				cursor = mDb.rawQuery(query, null);
				cursor.moveToFirst();
				item = new TaskItemModel(cursor);
				return item;
			}
			// 查询所有已经下载完成的创意
			boolean onlyDownloadOnce = false;
			// onlyDownloadOnce limits each call to starting at most one download, for the first
			// unplayed entry whose video file is missing.
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				int task_id = cursor.getInt(1);
				String query = String.format("select * from video_item "
						+ "where IfNull(video_download_finish,0)=1 " + "And video_task_id = %d Limit 1", task_id);
				Cursor c = mDb.rawQuery(query, null);
				c.moveToFirst();
				if (c.getCount() != 0) {
					item = new TaskItemModel(c);
					c.close();
					// The returned item carries the play_order id, not the video_item id. played
					// rows are compared against play_order.id, so this is the value that marks the
					// entry as shown.
					item.setId(id);
					try {
						boolean isInstall = DroidUtils.checkPackageInstalled(mContext,
								item.getApk_pkg_name());// 判断是否已经安装
						boolean isVideoExist = LmUtil.isVideoExist(item.getVideo_download_url());// 判断视频是否存在
						// 如果视频不存在则下载，只下载一条
						if (!isVideoExist && !onlyDownloadOnce) {
							// Rows whose video is missing are still skipped after the download
							// starts. Installed packages are skipped as well, so only a
							// not-installed task with its video on disk is returned.
							FileDownloadManager.getInstance(mContext).startDownloadVideoByTask(item);
							onlyDownloadOnce = true;
						}
						// 如果安装了，再下另一条
						if (isInstall) {
							cursor.moveToNext();
							continue;
						} else if (!isInstall && isVideoExist) {
							// 如果没有安装但是视频已经下载，则展示
							return item;
						} else {
							// 如果没有安装，并且也在下载中，则下一条
							cursor.moveToNext();
							continue;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return null;
					}
				} else {
					c.close();
					cursor.moveToNext();
				}
			}
			// Reached only when no unplayed entry qualified. It records total_finish = 1 in shared
			// preferences.
			SharePreferenceHelper.getInstance(mContext).setVauleByInt("total_finish", 1);
			// item holds the last downloaded video_item inspected in the loop, or null if none was
			// loaded.
			return item;
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			return item;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Empties played, so every play_order entry counts as unplayed again in getShowVideoTask,
	 * getCanShowVideoCount, getShowVideoList and getIsNextAdReady.
	 */
	private void clearPlayStatus() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		String query = "delete from played";
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public TaskItemModel getShowVideoTaskById(int videoId) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		String query = "";
		if (videoId == 0) {
			// Picks downloaded, not-installed tasks whose current plus aggregated play count is
			// under 5, ordered by highest task_level and then fewest plays. Example: counts 3 and
			// 1 sum to 4 and qualify, while 3 and 2 sum to 5 and are excluded. Only the first of
			// the up to 5 rows is used.
			query = String
					.format("select * from video_item where IfNull(video_download_finish,0)=1 "
							+ "And (IFNULL(video_play_count,0) + IfNull(video_play_count_aggr,0)) < %d "
							+ "And IFNULL(apk_install,0) = 0 order by task_level desc,video_play_count asc Limit 5",
							5);
		} else {
			query = String.format("select * from video_item where video_task_id = %d Limit 1", videoId);
		}
		Cursor cursor = mDb.rawQuery(query, null);
		try {
			TaskItemModel model = null;
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				return null;
			} else {
				model = new TaskItemModel(cursor);
				cursor.close();
				return model;
			}
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Unlike the other methods, this one closes and clears mDb even on success. The next
			// call on this helper therefore reopens the database.
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
		}
	}

	public void setCount(String key, int video_task_id) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// key is spliced in as a column name, and NULL counts as 0. Example: a video_play_count of
		// NULL becomes 1 and then 2 on the next call.
		String query = String.format("Update video_item Set %s = IfNull(%s, 0) + 1 Where video_task_id=%d", key,
				key, video_task_id);
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setClickTag(int video_task_id) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		String query = String.format("Update video_item Set apk_click_tag = 1 Where video_task_id=%d", video_task_id);
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setCountByKeyName(String key, String pkgName, boolean isInstall) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		int tag = 0;
		if (isInstall) {
			tag = 1;
		}
		// Sets the named column to 1 or 0 on every row with that package name, instead of
		// incrementing it.
		String query = String.format("Update video_item Set %s = %d Where apk_pkg_name='%s'", key, tag, escapeSql(pkgName));
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getAllIdByDownloadUrl(String downloadUrl) {
		String query = "";
		Cursor cursor = null;
		String result = "";
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			query = String.format("select video_task_id from video_item where video_download_url='%s'", escapeSql(downloadUrl));
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Builds a comma list with a trailing comma. For example, tasks 3 and 8 give
				// "3,8,". No match, or an error, gives "".
				result += cursor.getInt(0) + ",";
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public ArrayList<UploadDataModel> getUploadData() {
		Cursor cursor = null;
		ArrayList<UploadDataModel> taskDataList = new ArrayList<UploadDataModel>();
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}

			// A row is uploaded when any of five counters is above zero. video_close_count is not
			// part of the filter.
			String query = String.format(
					"select * from video_item where " + "IfNull(video_play_count,0)>0 " + "or IfNull(video_play_finish,0)>0 " + "or IfNull(apk_download_click_count,0)>0 "
							+ "or IfNull(apk_download_count,0)>0 " + "or IfNull(apk_install,0)>0", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				UploadDataModel model = new UploadDataModel(item);
				taskDataList.add(model);
				cursor.moveToNext();
			}

		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return taskDataList;
	}

	public void deleVideoItemById(int video_task_id) {
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			// %s formats the int as plain decimal, the same as %d would.
			String query = String.format("delete from video_item where video_task_id=%s", video_task_id);
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void clearStatistData() {
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			// The fold must run before the reset below, or the current play count would be lost.
			// Example: aggr 2 and count 3 become aggr 5 and count 0. The click, download and
			// install counters are only reset, not aggregated.
			String query = String.format("update video_item set video_play_count_aggr="
					+ "IfNull(video_play_count_aggr,0)+ " + "IfNull(video_play_count,0)", null);
			mDb.execSQL(query);

			query = String.format("update video_item set video_play_count=0,"
					+ "video_play_finish=0," + "video_close_count=0,"
					+ "apk_download_click_count=0," + "apk_download_count=0,"
					+ "apk_install=0", null);
			mDb.execSQL(query);
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		}
	}

	public List<TaskItemModel> getRecommendTask(String pkgName) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		List<TaskItemModel> list = new ArrayList<TaskItemModel>();
		try {
			// Takes up to 5 rows, one per video_download_url, excluding video_type 2, ordered by
			// task_level descending and then by fewest plays.
			String query = String
					.format("select * from video_item where video_type <> 2 "
							+ "group by video_download_url order by task_level desc,video_play_count asc Limit 5",
							null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel model = new TaskItemModel(cursor);
				// The package filter runs after LIMIT 5, so the result can hold fewer than five
				// items. pkgName must be non-null; a null reaches the catch and the method returns
				// null.
				if (pkgName.equals(model.getApk_pkg_name())) {
					cursor.moveToNext();
					continue;
				}
				list.add(model);
				cursor.moveToNext();
			}
			return list;
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	public boolean isExistDb() {
		try {

			// The grouping, ordering and limit do not affect the answer, which is simply whether
			// video_item has at least one row.
			String query = String.format(
					"select * from video_item " + "group by video_download_url order by task_level desc,video_play_count asc Limit 5",
					null);
			try {
				if (mDb == null) {
					mDb = getReadableDatabase();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Cursor cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				if (cursor != null) {
					cursor.close();
				}
				return true;
			}
			cursor.close();

		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		}
		return false;
	}

	public boolean isExistVideo() {
		try {
			// A finished flag alone is not enough; the row also needs a stored download path.
			String query = String.format(
					"select * from video_item where " + "video_download_finish=1 And video_download_path is not null", null);
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					if (cursor != null) {
						cursor.close();
					}
					return true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		}
		return false;
	}

	public boolean isExistTaskByPkg(String apk_pkg_name) {
		try {
			String query = String.format("select * from video_item where apk_pkg_name='%s'", escapeSql(apk_pkg_name));
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					cursor.close();
					return true;
				}
			}
		} catch (Exception ex) {
			if (mDb != null) {
				mDb.close();
				System.gc();
				mDb = null;
			}
			ex.printStackTrace();
		}
		return false;
	}

	public ArrayList<TaskItemModel> getAllViewItem() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
		Cursor cursor = null;
		try {
			String query = String.format("select * from video_item", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public ArrayList<TaskItemModel> getTaskListByType(int type, int count) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Any count other than 1 is forced to 3. Example: count 5 queries with limit 3.
		if (count != 1) {
			count = 3;
		}
		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		Cursor cursor = null;
		try {
			// Unlike the other queries, task_level is sorted ascending here.
			String query = String.format("select * from video_item where video_show_pos=%d order by task_level limit %d",
					type, count);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				taskList.add(item);
				cursor.moveToNext();
			}
			return taskList;
		} catch (Exception ex) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public ArrayList<TaskItemModel> getNeedShowInstall(int filterCount) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		Cursor cursor = null;
		try {
			String query = String.format("select * from video_item group by video_download_url");
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				// Keeps one row per video URL whose package is not installed but whose APK file is
				// already on disk.
				if (!DroidUtils.checkPackageInstalled(mContext, item.getApk_pkg_name())
						&& FileHelper.isApkExist(mContext, item)) {
					taskList.add(item);
				}
				cursor.moveToNext();
			}
			return taskList;
		} catch (Exception ex) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public ArrayList<TaskItemModel> getApkAutoDownload(int apkDownAuto, int downloadCount) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}

		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		try {
			String query = String.format("select * from video_item " + " where apk_down_auto=%d "
					+ "group by video_download_url", apkDownAuto);
			Cursor cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				// This is the opposite of getNeedShowInstall's filter: it keeps tasks whose
				// package is neither installed nor already downloaded as an APK.
				if (!DroidUtils.checkPackageInstalled(mContext, item.getApk_pkg_name())
						&& !FileHelper.isApkExist(mContext, item)) {
					taskList.add(item);
					// Collecting stops after two matches, so at most two tasks are returned.
					if (taskList.size() == 2) {
						break;
					}
				}
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return taskList;
	}

	public int getClickTagById(int taskId) {
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			String query = String.format("select apk_click_tag from video_item where video_task_id=%d", taskId);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			// With no matching row, getInt throws, the exception is caught, and the method returns
			// 0.
			int tag = cursor.getInt(0);
			return tag;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public int getCanShowVideoCount() {
		Cursor cursor = null;
		try {
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			String query = "";
			// Considers at most 4 distinct-task play_order entries that are not yet in played.
			query = String.format("select id,task_id from play_order o where o.id not in "
					+ "(select id from played) group by task_id order by play_id ASC  Limit 4", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			// 查询最多4条的可用视频
			if (cursor.getCount() < 4) {
				// With fewer than 4 entries, the count is returned without checking downloads or
				// image files. With exactly 4, each entry is verified below.
				int count = cursor.getCount();
				cursor.close();
				cursor = null;
				return count;
			}
			int count = 0;
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				int task_id = cursor.getInt(1);
				query = String.format("select * from video_item where video_task_id=%d "
						+ "And video_download_finish=1 And IfNull(video_preview_img,\"\") <>\"\"", task_id);
				Cursor c = mDb.rawQuery(query, null);
				c.moveToFirst();
				if (c.getCount() != 0) {
					TaskItemModel model = new TaskItemModel(c);
					c.close();
					String url = model.getVideo_preview_img();
					// Keeps only the file name after the last slash. For example, ".../img/a.jpg"
					// becomes "a.jpg".
					String path = url.substring(url.lastIndexOf("/") + 1, url.length());
					boolean exis = LmUtil.isImgExist(path);
					if (exis) {
						count++;
					}
				} else {
					c.close();
				}
				cursor.moveToNext();
			}

			return count;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}

	public ArrayList<TaskItemModel> getShowVideoList() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
		try {
			String query = "";
			query = String.format("select id,task_id from play_order o where o.id not in "
					+ "(select id from played) group by task_id order by play_id ASC", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			// 查询最多4条的可用视频
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				int task_id = cursor.getInt(1);
				query = String.format(
						"select * from video_item " + "where IfNull(video_preview_img,\"\") <>\"\" And video_task_id = %d "
								+ "Limit 1", task_id);
				Cursor c = mDb.rawQuery(query, null);
				c.moveToFirst();
				if (c.getCount() != 0) {
					TaskItemModel item = new TaskItemModel(c);
					c.close();
					String url = item.getVideo_preview_img();
					// Without the +1 used in getCanShowVideoCount, the name keeps its leading
					// slash. For example, ".../img/a.jpg" becomes "/a.jpg" before it is passed to
					// LmUtil.isImgExist.
					String path = url.substring(url.lastIndexOf("/"), url.length());
					item.setId(id);
					if (LmUtil.isImgExist(path)) {
						if (!DroidUtils.checkPackageInstalled(mContext, item.getApk_pkg_name())) {
							list.add(item);
						}
					}
					// Returns as soon as four items are collected. The download-finished flag is
					// not checked here, only the preview image file and the install state.
					if (list.size() >= 4) {
						return list;
					}
					cursor.moveToNext();
				} else {
					c.close();
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public void setPlayStatus(int taskId) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// played.id is a primary key, so marking the same id twice fails inside the try and is
		// only printed.
		String query = String.format("insert into played(id) values(%d)", taskId);
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void delePlayOrderTable() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Empties the play order but leaves played untouched, so ids recorded there still exclude
		// matching entries if the server resends them.
		String query = String.format("delete from play_order");
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ArrayList<TaskItemModel> getAllTask(){
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
		try {
			// Returns one row per video_cp_id among rows that have a non-empty preview image, or
			// null on error.
			String query ="select * from video_item " + 
						"where IfNull(video_preview_img,\"\") <>\"\" " + 
						"group by video_cp_id";
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				list.add(item);
				cursor.moveToNext();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		}  finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	public int getInteruptPlayTask() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			// Returns the video_task_id of the first downloaded, not-yet-flagged URL whose package
			// is not installed but whose APK file exists. It returns 0 when none qualifies.
			String query = String.format("select * from video_item where IfNull(is_upload,0)=0 "
					+ "And IfNull(video_download_finish,0)=1 " + "group by video_download_url ", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				if (!DroidUtils.checkPackageInstalled(mContext, item.getApk_pkg_name())
						&& FileHelper.isApkExist(mContext, item)) {
					return item.getVideo_task_id();
				}
				cursor.moveToNext();
			}
			return 0;
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return 0;
	}

	public void setIsInterupt(int taskId, String pkgName) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Sets is_upload on every row with that package, which removes them from
		// getInteruptPlayTask's results.
		String query = String.format("Update video_item Set is_upload = 1 Where apk_pkg_name='%s'", escapeSql(pkgName));
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean getIsNextAdReady() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			String query = "";
			query = String.format("select id,task_id from play_order o where o.id not in "
					+ "(select id from played) order by play_id ASC", null);
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			// Uses the same walk as the zero-id branch of getShowVideoTask, including starting at
			// most one missing download. It returns true where that method would return an item,
			// and does not set total_finish.
			boolean onlyDownloadOnce = false;
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				int task_id = cursor.getInt(1);
				query = String.format("select * from video_item where IfNull(video_download_finish,0)=1 "
						+ "And video_task_id = %d Limit 1", task_id);
				Cursor c = mDb.rawQuery(query, null);
				c.moveToFirst();
				if (c.getCount() != 0) {
					TaskItemModel item = new TaskItemModel(c);
					c.close();
					item.setId(id);
					try {
						boolean isInstall = DroidUtils.checkPackageInstalled(mContext,
								item.getApk_pkg_name());// 判断是否已经安装
						boolean isVideoExist = LmUtil.isVideoExist(item.getVideo_download_url());// 判断视频是否存在
						if (!isVideoExist && !onlyDownloadOnce) {
							FileDownloadManager.getInstance(mContext).startDownloadVideoByTask(item);
							onlyDownloadOnce = true;
						}
						// 如果安装了，再下另一条
						if (isInstall) {
							cursor.moveToNext();
							continue;
						} else if (!isInstall && isVideoExist) {
							// 如果没有安装但是视频已经下载，则展示
							return true;
						} else {
							// 如果没有安装，并且也在下载中，则下一条
							cursor.moveToNext();
							continue;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}
				} else {
					c.close();
					cursor.moveToNext();
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void setDownloadCount(String key, int video_task_id) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Unlike setCount, this sets the column to a flat 1, so repeated calls keep it at 1.
		String query = String.format("Update video_item Set %s = 1 Where video_task_id=%d", key, video_task_id);
		try {
			mDb.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取已经下载的文件信息
	 * 
	 * @return
	 */
	public Map<Integer, Integer> getDownloadData(String path) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		try {
			// Builds a map from thread id to bytes downloaded for one path. Example: rows (0,
			// 1024) and (1, 512) give {0=1024, 1=512}. If a thread id appears twice, the later row
			// read overwrites the earlier one, and an error yields an empty map.
			cursor = mDb.rawQuery("select threadid, downlength from filedownlog where downpath=?",
					new String[] { path });
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 删除已经下载的文件信息
	 */
	public void deleteDownloadData(String path) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// This method has no catch, so SQL errors propagate to the caller.
		mDb.execSQL("delete from filedownlog where downpath=?", new Object[] { path });
	}

	/**
	 * 保存已经下载的文件信息
	 */
	public void saveDownloadData(String path, Map<Integer, Integer> map) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// The inserts run in one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and rolls back all rows for this call, and the exception still
		// propagates. Existing rows for the path are not removed first.
		mDb.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				mDb.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] { path, entry.getKey(), entry.getValue() });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * 更新数据库已经下载的文件长度
	 */
	public void upDownloadDate(String path, int threadId, int pos) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		// Overwrites the byte count of one thread of one file, and errors propagate to the caller.
		mDb.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?", new Object[] { pos, path,
				threadId });
	}

	public int getTaskIdByPackageName(String packageName) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		Cursor cursor = null;
		int taskId = 0;
		try {
			String query = String.format("select video_task_id from video_item " + "where apk_pkg_name='%s'",
					escapeSql(packageName));
			cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			// Every matching row overwrites taskId, so the last row returned wins. No match or an
			// error returns 0.
			while (!cursor.isAfterLast()) {
				taskId = cursor.getInt(0);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return taskId;
	}
	
	public TaskItemModel getRedPackageTask(){
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		try {
			// Selects the first task with video_type 4. Only the task id, image URL and APK
			// download URL are filled into a fresh model, and null is returned when no such row
			// exists or an error occurs.
			String query = String.format("select video_task_id,video_img_url,apk_download_url from video_item where video_type ='%d'",4);
			Cursor cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			TaskItemModel model = new TaskItemModel();
			if (!cursor.isAfterLast()) {
				model.setVideo_task_id(cursor.getInt(0));
				model.setVideo_img_url(cursor.getString(1));
				model.setApk_download_url(cursor.getString(2));
				cursor.close();
				return model;
			} else{
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	public int getHasPlayedCount(){
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		int totalCount = 0;
		try {
			// Counts the played entries, which is the number of play_order ids marked as shown.
			String query = "Select count(*) from played";
			Cursor cursor = mDb.rawQuery(query, null);
			cursor.moveToFirst();
			if(cursor.getCount()!=0){
				totalCount = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
		
		}
		
		return totalCount;
	}
	
	public String getLastAdOrderId(){
		if (mDb == null) {
			mDb = getReadableDatabase();
		}
		try {
			// An aggregate without GROUP BY always returns one row, so the getCount check below
			// always passes.
			String query = "select max(p2.play_id) playid,count(0) cc from played p1 inner join play_order p2 on p1.id=p2.id";
			Cursor cursor = mDb.rawQuery(query, null);
			if(cursor == null){
				return "";
			}
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				// Joins the highest played play_id and the number of played entries with an
				// underscore, for example "12_3". With nothing played, max is NULL and getInt
				// reads it as 0, giving "0_0".
				String orderS = cursor.getInt(0)+"_"+cursor.getInt(1);
				cursor.close();
				return orderS;
			}
		} catch (Exception e) {
			
		}
		return "";
	}

}
