/*
 * Robolectric tests of DbManager: tasks stored through DataProcessor, the per-task counters and
 * their clearing, settings that are disabled or absent, and how the next ad to show is picked from
 * the play order. storeTask is the shared setup; it stores one task as JSON and marks its video
 * downloaded at a path named after the task id, optionally creating an empty file there.
 */
package com.md.videokernal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.transaction.DataProcessor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
	private Application app;
	private DbManager db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = DbManager.getInstance(app);
	}

	/** A task whose video (named after its id) is downloaded, and optionally on disk. */
	private void storeTask(int taskId, String name, boolean videoOnDisk) throws Exception {
		String url = "http://localhost:1/files/v" + taskId + ".mp4";
		JSONObject json = new JSONObject().put("video_task_id", taskId).put("video_type", 1)
				.put("video_download_url", url).put("apk_pkg_name", "pkg.t" + taskId).put("apk_name", name);
		DataProcessor.getInstance(app).resolveTaskData("[" + json + "]");
		// The file name follows the task id, so each task has its own video path under external
		// storage.
		File video = new File(Environment.getExternalStorageDirectory(), "play/video/v" + taskId + ".mp4");
		if (videoOnDisk) {
			// An empty file is created only when asked; otherwise the path is recorded but nothing
			// exists on disk.
			video.getParentFile().mkdirs();
			new FileOutputStream(video).close();
		}
		db.setDownloadVideoFinishById(taskId, video.getAbsolutePath(), 1);
	}

	@Test
	public void taskStoredTwiceStaysOneRowAndKeepsItsCounters() throws Exception {
		storeTask(7, "first", true);
		db.AddShowCount(7);
		db.AddShowCount(7);
		// Storing the same id again updates the row: the name changes, the two show counts survive
		// and there is still one upload row.
		storeTask(7, "second", true);

		TaskItemModel task = db.getShowVideoTaskById(7);
		assertEquals("second", task.getApk_name());
		assertEquals(2, task.getVideo_play_count());
		assertEquals(1, db.getUploadData().size());
	}

	@Test
	public void showVideoTaskFollowsPlayOrderPastPlayedInstalledAndMissingVideos() throws Exception {
		for (int i = 1; i <= 4; i++) {
			// Task i gets play-order entry 10 + i; task 3 is the only one whose video file is
			// missing.
			storeTask(i, "t" + i, i != 3);
			db.insertOrUpdatePlayOrder(new PlayOrderModel(10 + i, i, i));
		}
		// Entry 11 (task 1) is marked played, and task 2's package is installed just below.
		db.setPlayStatus(11);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "pkg.t2";
		shadowOf(app.getPackageManager()).installPackage(installed);

		// Task 1 is played, task 2 installed and task 3 without a file, so the first eligible
		// entry is 14 for task 4.
		TaskItemModel task = db.getShowVideoTask(0);
		assertEquals(4, task.getVideo_task_id());
		assertEquals(14, task.getId());
	}

	@Test
	public void countersRiseAndClearingFoldsPlaysAndEmptiesTheUpload() throws Exception {
		storeTask(5, "t5", true);
		for (int i = 0; i < 5; i++) {
			db.AddShowCount(5);
		}
		db.AddPlayFinishCount(5);
		db.AddCloseCount(5);
		db.AddDownloadClickCount(5);
		db.AddDownloadFinishCount(5);
		// Task 5 is the only stored task, so the one upload row holds its counters.
		JSONObject row = db.getUploadData().get(0).toJson();
		assertEquals(5, row.getInt("video_play_count"));
		assertEquals(1, row.getInt("video_play_finish"));
		assertEquals(1, row.getInt("video_close_count"));
		assertEquals(1, row.getInt("apk_download_click_count"));
		assertEquals(1, row.getInt("apk_download_count"));

		db.clearStatisticsData();
		assertTrue(db.getUploadData().isEmpty());
		// the five plays now count in the aggregate, which keeps the task from being shown again
		assertNull(db.getShowVideoTaskById(0));
	}

	@Test
	public void disabledOrMissingSettingsReadAsEmptyAndZero() {
		// A setting stored with a trailing 0 reads as empty and as 0, exactly like one that does
		// not exist; setSettingValue then makes it read as 7.
		db.setOrUpdateSetting(new SettingModel("video_delay_time", "7", 0));
		assertEquals("", db.getSettingValue("video_delay_time"));
		assertEquals(0, db.getIntSettingValue("video_delay_time"));
		assertEquals("", db.getSettingValue("absent"));
		assertEquals(0, db.getIntSettingValue("absent"));
		db.setSettingValue("video_delay_time", "7");
		assertEquals(7, db.getIntSettingValue("video_delay_time"));
	}

	@Test
	public void readingATaskByIdLeavesTheNextAdQueriesWorking() throws Exception {
		storeTask(9, "t9", true);
		// Task 9 has two entries, 21 marked played and 22 not, so a next ad is ready and one has
		// been played.
		db.insertOrUpdatePlayOrder(new PlayOrderModel(21, 1, 9));
		db.insertOrUpdatePlayOrder(new PlayOrderModel(22, 2, 9));
		db.setPlayStatus(21);

		// Each DbManager query below comes right after a by-id read, to check that the read leaves
		// the next query working.
		db.getShowVideoTaskById(9);
		assertTrue(db.getIsNextAdReady());
		db.getShowVideoTaskById(9);
		assertEquals(1, db.getHasPlayedCount());
		db.getShowVideoTaskById(9);
		assertEquals("1_1", db.getLastAdOrderId());
	}
}
