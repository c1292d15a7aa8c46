/*
 * Robolectric tests of FileDownloadManager and DroidUtils.apkInfo against the local AdServer.
 * pullTask101 points the HTTP layer at the server and fetches task 101; waitForApk polls until the
 * manager reports progress 100. The tests cover a full apk download, resuming a partial file with
 * a Range request, one video download serving two tasks, and apkInfo on a real and a truncated
 * apk.
 */
package com.md.videokernal.download;

import static com.md.videokernal.TestSupport.app;
import static com.md.videokernal.TestSupport.server;
import static com.md.videokernal.TestSupport.syncAds;
import static com.md.videokernal.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.http.HttpManager;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.DroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private DbManager db;
	private FileDownloadManager downloads;
	private byte[] demoApk;
	private File apkDir;

	@Before
	public void setUp() throws Exception {
		db = DbManager.getInstance(app());
		downloads = FileDownloadManager.getInstance(app());
		demoApk = Files.readAllBytes(Paths.get("stubs/data/files/demo.apk"));
		apkDir = new File(Environment.getExternalStorageDirectory(), "play/apk");
	}

	private TaskItemModel pullTask101() throws Exception {
		// Clearing the singleton means the next getInstance builds a fresh manager after
		// server_url is set.
		HttpManager.mInstance = null;
		db.setSettingValue("server_url", server().baseUrl());
		HttpManager.getInstance(app()).pullTask("101");
		waitFor("task 101", new Callable<Boolean>() {
			public Boolean call() {
				return db.getShowVideoTaskById(101) != null;
			}
		});
		return db.getShowVideoTaskById(101);
	}

	private void waitForApk(final int taskId) throws Exception {
		waitFor("the apk", new Callable<Boolean>() {
			public Boolean call() {
				return downloads.getDownloadProgress(taskId) == 100;
			}
		});
	}

	@Test
	public void apkDownloadReachesHundredEndsUnderThePackageNameAndCountsOnce() throws Exception {
		TaskItemModel task = pullTask101();
		downloads.startDownloadApk(task);
		// The manager reports the download as running right after the start call, and no longer
		// once it is done.
		assertTrue(downloads.isDownloadingApk(task));
		waitForApk(101);

		File apk = new File(apkDir, "com.example.demogame.apk");
		assertArrayEquals(demoApk, Files.readAllBytes(apk.toPath()));
		// The file is written as taskId_package.apk and ends as package.apk, so the id-prefixed
		// name is gone afterwards.
		assertFalse(new File(apkDir, "101_com.example.demogame.apk").exists());
		assertFalse(downloads.isDownloadingApk(task));
		// The finished download is counted once in the upload counters.
		assertEquals(1, db.getUploadData().get(0).toJson().getInt("apk_download_count"));
	}

	@Test
	public void interruptedDownloadResumesFromTheStoredLength() throws Exception {
		TaskItemModel task = pullTask101();
		File part = new File(apkDir, "101_com.example.demogame.apk");
		part.getParentFile().mkdirs();
		// The first half of the apk is written as the partial file and its length is stored under
		// key 0.
		int half = demoApk.length / 2;
		FileOutputStream out = new FileOutputStream(part);
		out.write(Arrays.copyOf(demoApk, half));
		out.close();
		db.saveDownloadData(part.getAbsolutePath(), Collections.singletonMap(0, half));

		downloads.startDownloadApk(task);
		waitForApk(101);
		assertArrayEquals(demoApk, Files.readAllBytes(new File(apkDir, "com.example.demogame.apk").toPath()));
		// The server saw a Range header beginning at the stored length, bytes=half-, and the
		// stored lengths are removed after completion.
		assertTrue(server().ranges().contains("bytes=" + half + "-"));
		assertTrue(db.getDownloadData(part.getAbsolutePath()).isEmpty());
	}

	@Test
	public void videoDownloadMarksEveryTaskSharingItsUrl() throws Exception {
		syncAds();
		TaskItemModel first = db.getShowVideoTaskById(101);
		// Tasks 101 and 104 share a video URL, so the one download gives both the same path to an
		// existing file.
		TaskItemModel sharing = db.getShowVideoTask(104);
		assertEquals(104, sharing.getVideo_task_id());
		assertEquals(first.getVideo_download_path(), sharing.getVideo_download_path());
		assertTrue(new File(sharing.getVideo_download_path()).isFile());
	}

	@Test
	public void apkInfoTellsARealApkFromABrokenFile() throws Exception {
		// apkInfo fills the array with package name, version name and label in that order.
		String[] info = { "", "", "" };
		assertTrue(DroidUtils.apkInfo(new File("stubs/data/files/demo.apk").getAbsolutePath(), app(), info));
		assertEquals("com.example.demogame", info[0]);
		assertEquals("1.0", info[1]);
		assertEquals("Demo Game", info[2]);

		File broken = new File(app().getCacheDir(), "broken.apk");
		FileOutputStream out = new FileOutputStream(broken);
		// Half of a real apk cannot be parsed, so apkInfo returns false for it.
		out.write(Arrays.copyOf(demoApk, demoApk.length / 2));
		out.close();
		assertFalse(DroidUtils.apkInfo(broken.getAbsolutePath(), app(), new String[3]));
	}
}
