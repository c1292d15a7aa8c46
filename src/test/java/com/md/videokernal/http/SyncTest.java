/*
 * Robolectric tests of HttpManager syncing with the local AdServer: a full init that stores ads
 * and settings and downloads videos, an upload triggered by a broadcast, pulling a single task,
 * and an answer carrying an error code. setUp drops the HttpManager singleton so each test builds
 * one against the current server URL.
 */
package com.md.videokernal.http;

import static com.md.videokernal.TestSupport.app;
import static com.md.videokernal.TestSupport.server;
import static com.md.videokernal.TestSupport.syncAds;
import static com.md.videokernal.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.model.TaskItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private DbManager db;

	@Before
	public void setUp() {
		db = DbManager.getInstance(app());
		HttpManager.mInstance = null;
	}

	@Test
	public void initStoresTheAdsAndDownloadsTheVideos() throws Exception {
		syncAds();

		TaskItemModel task = db.getShowVideoTaskById(101);
		assertEquals("Demo Game", task.getApk_name());
		assertEquals(3, db.getIntSettingValue("video_delay_time"));
		// This setting reads as empty after the sync, the same as a disabled or absent one.
		assertEquals("", db.getSettingValue("video_log_close"));
		assertEquals("20240601120000", db.getSettingValue("stamps"));
		assertEquals(101, db.getShowVideoTask(0).getVideo_task_id());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/video1.mp4")),
				Files.readAllBytes(Paths.get(task.getVideo_download_path())));
	}

	@Test
	public void updateBroadcastUploadsTheCountersAndClearsThem() throws Exception {
		syncAds();
		// The server may already hold counts for task 102 from the sync, so the test compares
		// against the count before.
		final int before = uploadedPlays(102);
		db.AddShowCount(102);
		db.AddShowCount(102);
		// Sets HttpManager's private static lastTime to -100000 by reflection before the
		// broadcast; the test relies on this for the upload to run.
		Field lastTime = HttpManager.class.getDeclaredField("lastTime");
		lastTime.setAccessible(true);
		lastTime.setLong(null, -100000L);

		app().sendBroadcast(new Intent("update_data_action"));
		waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db.getUploadData().isEmpty();
			}
		});
		// The two extra shows reached the server and the local counters were emptied.
		assertEquals(before + 2, uploadedPlays(102));
		assertFalse(db.getSettingValue("last_upload_time").equals(""));
	}

	private int uploadedPlays(int taskId) throws Exception {
		Map<String, Integer> counters = server().uploads().get(taskId);
		// Uploads are keyed by task id; a task the server never received counts as 0.
		return counters == null ? 0 : counters.get("video_play_count");
	}

	@Test
	public void pullTaskStoresTheOneTask() throws Exception {
		db.setSettingValue("server_url", server().baseUrl());
		HttpManager.getInstance(app()).pullTask("103");
		waitFor("the task", new Callable<Boolean>() {
			public Boolean call() {
				return !db.getSettingValue("last_pull_time").equals("");
			}
		});
		assertEquals("Demo Page", db.getShowVideoTaskById(103).getApk_name());
		// Only task 103 is stored; pulling one task does not bring in 101.
		assertNull(db.getShowVideoTaskById(101));
	}

	@Test
	public void answerWithAnErrorCodeStoresTheCodeAndNoTask() throws Exception {
		db.setSettingValue("server_url", server().baseUrl());
		HttpManager.getInstance(app()).pullTask("999");
		waitFor("the error code", new Callable<Boolean>() {
			public Boolean call() {
				return !db.getSettingValue("ret_code").equals("");
			}
		});
		// The error code lands in both ret_code and err_msg, and isExistDb reports false because
		// no task was stored.
		assertEquals(2, db.getIntSettingValue("ret_code"));
		assertEquals("2", db.getSettingValue("err_msg"));
		assertFalse(db.isExistDb());
	}
}
