/*
 * Robolectric tests of the detail and image screens after syncAds has loaded the server's ads.
 * details() builds ApkDetailsInfoActivity for a task id and is_detail flag in portrait, and text
 * and star read widgets by resource name. The tests check the rendered app info, the install
 * button's path from download with progress to the installer, a six-preview task with no listener
 * whose download fails, the image-detail variant's tap and close under two settings, and that
 * ShowImgActivity shows its images in list order.
 */
package com.md.videokernal.view;

import static com.md.videokernal.TestSupport.app;
import static com.md.videokernal.TestSupport.server;
import static com.md.videokernal.TestSupport.startNext;
import static com.md.videokernal.TestSupport.syncAds;
import static com.md.videokernal.TestSupport.view;
import static com.md.videokernal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.md.videokernal.Entry;
import com.md.videokernal.R;
import com.md.videokernal.TestSupport.Listener;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.transaction.DataProcessor;
import com.md.videokernal.utils.FileHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
	/**
	 * Records the listener callbacks as strings, so tests can compare their order.
	 */
	private final Listener listener = new Listener();
	private DbManager db;

	@Before
	public void setUp() throws Exception {
		syncAds();
		db = DbManager.getInstance(app());
		// the host's listener arrives with the video screen that comes before the details
		Entry.showStimulateVideo(app(), listener);
		// Drops the video screen's start intent so startNext and getNextStartedActivity later see
		// only what the tests cause.
		shadowOf(app()).getNextStartedActivity();
	}

	private Activity details(int taskId, int isDetail) {
		Intent intent = new Intent(app(), ApkDetailsInfoActivity.class).putExtra("task_id", taskId)
				.putExtra("is_detail", isDetail).putExtra("isLandscape", false);
		return Robolectric.buildActivity(ApkDetailsInfoActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static int star(Activity activity, String id) {
		// Gives the drawable resource id the star image was created from, for comparison with
		// star_full or star_half.
		return shadowOf(((ImageView) view(activity, id)).getDrawable()).getCreatedFromResId();
	}

	private void waitForApk() throws Exception {
		waitFor("the apk", new Callable<Boolean>() {
			public Boolean call() {
				// Polls until FileHelper finds the downloaded apk for task 101.
				return FileHelper.isApkExist(app(), db.getShowVideoTaskById(101));
			}
		});
	}

	@Test
	public void detailsPageShowsTheApp() {
		Activity activity = details(101, 0);
		assertEquals("Demo Game", text(activity, "textViewTopApkTitle"));
		assertEquals("12.5M |", text(activity, "textViewApkSize"));
		assertEquals(db.getShowVideoTaskById(101).getApk_slogan(), text(activity, "textViewApkSlogan"));
		// Stars 11 to 14 are full and 15 is half.
		for (int i = 11; i <= 14; i++) {
			assertEquals(R.drawable.star_full, star(activity, "imageViewStar" + i));
		}
		assertEquals(R.drawable.star_half, star(activity, "imageViewStar15"));
		assertEquals(View.VISIBLE, view(activity, "textViewMoreContent").getVisibility());
		int comments = ((ViewGroup) view(activity, "linearLayout")).getChildCount();
		assertTrue(comments >= 1 && comments <= 3);
		assertEquals(1, ((GridView) view(activity, "gridViewMoreApk")).getAdapter().getCount());

		// Task 104's page hides the more-content link that task 101's page shows.
		assertEquals(View.GONE, view(details(104, 0), "textViewMoreContent").getVisibility());
	}

	@Test
	public void installButtonDownloadsWithProgressThenInstalls() throws Exception {
		final Activity activity = details(101, 0);
		view(activity, "textViewApkInstall").performClick();
		// The first tap opens DialogActivity with dialog_name 3, tells the listener about the
		// download and shows the progress bar.
		assertEquals(3, startNext(DialogActivity.class).getIntent().getIntExtra("dialog_name", 0));
		assertTrue(listener.heard.contains("download"));
		final ProgressBar bar = view(activity, "proBarDownLoad");
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor("the progress", new Callable<Boolean>() {
			public Boolean call() {
				// Advances the main looper clock by 500 ms per poll so the screen's delayed
				// progress updates get to run.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
				return bar.getProgress() == 100;
			}
		});
		assertEquals("100%", text(activity, "tvPercent3"));
		waitForApk();

		// With the apk on disk, a new page's install button sends an ACTION_VIEW install intent
		// for the file and finishes the page.
		Activity again = details(101, 0);
		view(again, "textViewApkInstall").performClick();
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("play/apk/com.example.demogame.apk"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void sixPreviewsNoListenerAndAFailedDownloadStillOpenDownloadAndStopPolling() throws Exception {
		String shot = server().baseUrl() + "files/shot1.png";
		// Task 105 has six comma-separated preview URLs and an apk URL the server lacks, and the
		// video screen opens with a null listener.
		JSONObject json = new JSONObject().put("video_task_id", 105).put("video_type", 1)
				.put("apk_download_url", server().baseUrl() + "files/missing.apk").put("apk_pkg_name", "pkg.missing")
				.put("video_img_url", shot + "," + shot + "," + shot + "," + shot + "," + shot + "," + shot);
		DataProcessor.getInstance(app()).resolveTaskData("[" + json + "]");
		Entry.showStimulateVideo(app(), null);
		shadowOf(app()).getNextStartedActivity();

		Activity activity = details(105, 0);
		view(activity, "textViewApkInstall").performClick();
		assertEquals(View.VISIBLE, view(activity, "proBarDownLoad").getVisibility());
		final TaskItemModel task = db.getShowVideoTaskById(105);
		waitFor("the download to fail", new Callable<Boolean>() {
			public Boolean call() {
				return !FileDownloadManager.getInstance(app()).isDownloadingApk(task);
			}
		});
		// One more second on the looper leaves nothing scheduled, so the progress polling stopped
		// after the failed download.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void imageDetailsTapFollowsTheDownloadAreaAndCloseTellsTheHost() throws Exception {
		Activity activity = details(102, 1);
		// With default settings the extra image is hidden, and tapping the main image starts the
		// download, closes the page and reports detailClose.
		assertEquals(View.GONE, view(activity, "other_img").getVisibility());
		view(activity, "detail_img").performClick();
		assertEquals("[download, detailClose]", listener.heard.toString());
		assertTrue(activity.isFinishing());
		waitForApk();

		// With both settings at 1 and the apk now present, the main image takes no clicks and
		// apk_detail opens the installer instead.
		db.setSettingValue("video_download_area", "1");
		db.setSettingValue("video_lucky_open", "1");
		activity = details(102, 1);
		assertEquals(View.VISIBLE, view(activity, "other_img").getVisibility());
		assertFalse(view(activity, "detail_img").hasOnClickListeners());
		view(activity, "apk_detail").performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

		listener.heard.clear();
		// The close button reports only detailClose and finishes the page.
		activity = details(102, 1);
		view(activity, "close_btn").performClick();
		assertEquals("[detailClose]", listener.heard.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageScreenShowsEveryImageOfTheListInItsOrder() throws Exception {
		// The image screen takes its URLs as one comma-separated extra.
		Intent intent = new Intent(app(), ShowImgActivity.class).putExtra("imgUrl", server().baseUrl()
				+ "files/shot1.png," + server().baseUrl() + "files/shot2.png," + server().baseUrl() + "files/shot3.png");
		final ViewGroup row = view(Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get(),
				"linearLayoutShowImg");
		// One child per URL in the list.
		assertEquals(3, row.getChildCount());
		for (int i = 0; i < 3; i++) {
			final ImageView image = (ImageView) row.getChildAt(i);
			waitFor("image " + i, new Callable<Boolean>() {
				public Boolean call() {
					return image.getDrawable() instanceof BitmapDrawable;
				}
			});
			Bitmap shot = BitmapFactory.decodeFile("stubs/data/files/shot" + (i + 1) + ".png");
			// The pixel at (90, 160) matches the file with the same index, so each slot holds its
			// own image in list order.
			assertEquals(shot.getPixel(90, 160), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(90, 160));
		}
	}
}
