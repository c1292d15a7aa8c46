/*
 * Robolectric tests that open the video-ad screens through Entry and check what they do. They step
 * the main looper's fake clock to drive countdowns and playback. They then check views, the
 * counters that DbManager stores for task 101, the events the Listener hears and the intents the
 * screens start. playRewarded is the setup that the rewarded tests share: syncAds, then
 * Entry.showStimulateVideo, then startNext, then playOn with task 101's stored video path. The
 * landscape qualifier is set on each rewarded test; the interstitial test runs in the default
 * configuration.
 */
package com.md.videokernal.view;

import static com.md.videokernal.TestSupport.app;
import static com.md.videokernal.TestSupport.playOn;
import static com.md.videokernal.TestSupport.startNext;
import static com.md.videokernal.TestSupport.syncAds;
import static com.md.videokernal.TestSupport.view;
import static com.md.videokernal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.md.videokernal.Entry;
import com.md.videokernal.R;
import com.md.videokernal.TestSupport.Listener;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {
	/**
	 * JUnit 4 makes a new test-class instance for each test method, so each test starts with a
	 * fresh Listener whose heard collection holds only that test's events.
	 */
	private final Listener listener = new Listener();

	/**
	 * Advances the main looper's clock by n seconds and runs each task that falls due in that
	 * span, so countdowns and playback move on without real waiting.
	 */
	private static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	/** The rewarded screen on the best downloaded task, its video started. */
	private StimulateVideoActivity playRewarded(int durationMs) throws Exception {
		// syncAds comes first; withNoTaskTheScreenCloses skips it, and there the screen finishes
		// at once.
		syncAds();
		Entry.showStimulateVideo(app(), listener);
		StimulateVideoActivity activity = startNext(StimulateVideoActivity.class);
		// playOn takes the player surface, the file path stored for task 101 and a length in
		// milliseconds; the tests read their counters back from the same id 101.
		playOn(view(activity, "surfaceViewPlayer"),
				DbManager.getInstance(app()).getShowVideoTaskById(101).getVideo_download_path(), durationMs);
		// idle runs the tasks already queued on the main looper without moving the clock, so work
		// posted when playback starts is done before any check.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	@Config(qualifiers = "land")
	public void rewardedVideoPlaysCountsAShowTicksShowsCloseAfterTheDelayAndMutes() throws Exception {
		StimulateVideoActivity activity = playRewarded(10000);
		// Starting playback is enough to raise task 101's play count to 1.
		assertEquals(1, DbManager.getInstance(app()).getShowVideoTaskById(101).getVideo_play_count());
		View close = view(activity, "ivClose");
		// With a 10000 ms video, after 2 seconds the countdown reads "7" and close is still
		// hidden; one second later close is visible.
		seconds(2);
		assertEquals("7", ((TextView) view(activity, "tvCountDown")).getText().toString());
		assertEquals(View.GONE, close.getVisibility());
		seconds(1);
		assertEquals(View.VISIBLE, close.getVisibility());

		ImageView sound = view(activity, "ivSound");
		// One click switches the sound icon to the soundoff drawable; getCreatedFromResId reports
		// which resource the drawable was loaded from.
		sound.performClick();
		assertEquals(R.drawable.soundoff, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "land")
	public void closeDialogWatchResumesAndCloseEndsWithPlayFail() throws Exception {
		StimulateVideoActivity activity = playRewarded(10000);
		TextView countDown = view(activity, "tvCountDown");
		view(activity, "ivClose").performClick();
		// peek leaves the dialog intent in Robolectric's started-activity queue, so startNext can
		// still take it on the next line.
		Intent dialog = shadowOf(app()).peekNextStartedActivity();
		assertEquals(1, dialog.getIntExtra("dialog_name", 0));
		DialogActivity watchDialog = startNext(DialogActivity.class);
		// While the dialog is up, the countdown text stays the same for 2 seconds; after watch is
		// clicked it changes again.
		String paused = countDown.getText().toString();
		seconds(2);
		assertEquals(paused, countDown.getText().toString());
		view(watchDialog, "watch").performClick();
		seconds(2);
		assertNotEquals(paused, countDown.getText().toString());

		view(activity, "ivClose").performClick();
		// The second close opens a new DialogActivity; its close button ends the ad.
		view(startNext(DialogActivity.class), "close").performClick();
		// Runs the work that the close button posts before the listener and finishing state are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listener.heard.contains("fail"));
		assertTrue(activity.isFinishing());
		// No receiver for the dialog_action broadcast may stay registered once the screen has
		// ended.
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("dialog_action")));
	}

	@Test
	@Config(qualifiers = "land")
	public void completionCountsAFinishTellsTheHostAndOpensTheDetails() throws Exception {
		// A 3000 ms video plus the 4 seconds below takes playback past its end.
		StimulateVideoActivity activity = playRewarded(3000);
		seconds(4);
		assertEquals(1, DbManager.getInstance(app()).getShowVideoTaskById(101).getVideo_play_finish());
		assertTrue(listener.heard.contains("finish"));
		assertTrue(activity.isFinishing());
		// getNextStartedActivity removes the intent from the queue; it must name
		// ApkDetailsInfoActivity with task_id 101.
		Intent details = shadowOf(app()).getNextStartedActivity();
		assertEquals(ApkDetailsInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(101, details.getIntExtra("task_id", 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void withNoTaskTheScreenCloses() {
		Entry.showStimulateVideo(app(), listener);
		// Without syncAds first, the rewarded screen finishes as soon as it is created.
		assertTrue(startNext(StimulateVideoActivity.class).isFinishing());
	}

	@Test
	public void interstitialShowsTheAppDownloadsItAndReplays() throws Exception {
		syncAds();
		Entry.showInterstitialVideo(app(), listener);
		// The interstitial activity finishes at once and starts a StimulateVideoActivity. The test
		// builds that activity from the started intent with its own ActivityController so that it
		// can later drive pause, stop and destroy.
		assertTrue(startNext(InterstitialVideoActivity.class).isFinishing());
		ActivityController<StimulateVideoActivity> screen = Robolectric.buildActivity(StimulateVideoActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		StimulateVideoActivity activity = screen.get();
		assertEquals("Demo Game", ((TextView) view(activity, "tvGameName2")).getText().toString());
		assertFalse(((TextView) view(activity, "tvApkSlogan")).getText().toString().isEmpty());
		// Stars 6 to 9 must show the full drawable and star 10 the half drawable.
		for (String star : Arrays.asList("imageViewStar6", "imageViewStar7", "imageViewStar8", "imageViewStar9")) {
			assertEquals(R.drawable.star_full, shadowOf(((ImageView) view(activity, star)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(R.drawable.star_half,
				shadowOf(((ImageView) view(activity, "imageViewStar10")).getDrawable()).getCreatedFromResId());
		SurfaceView surface = view(activity, "surfaceView2");
		// 20000 ms keeps the video running through all of the checks below.
		playOn(surface, DbManager.getInstance(app()).getShowVideoTaskById(101).getVideo_download_path(), 20000);

		view(activity, "imageViewDownLoadAdInfo2").performClick();
		assertTrue(listener.heard.contains("download"));
		final ProgressBar bar = view(activity, "proBarDownLoad2");
		assertEquals(View.VISIBLE, bar.getVisibility());
		// waitFor gets a check that advances one second on each call and is true once the bar
		// reads 100.
		waitFor("the download progress", new Callable<Boolean>() {
			public Boolean call() {
				seconds(1);
				return bar.getProgress() == 100;
			}
		});
		assertEquals("100%", ((TextView) view(activity, "tvPercent2")).getText().toString());
		assertEquals(100, FileDownloadManager.getInstance(app()).getDownloadProgress(101));

		TextView countDown = view(activity, "tvCountDown2");
		// Right after play is clicked the countdown text is empty; it fills within one second.
		view(activity, "imageViewPlay2").performClick();
		assertEquals("", countDown.getText().toString());
		seconds(1);
		assertFalse(countDown.getText().toString().isEmpty());

		// After pause, stop and destroy, the countdown text must stay the same for 2 seconds, and
		// neither the dialog_action receiver nor the SCREEN_OFF receiver may remain.
		screen.pause().stop().destroy();
		String left = countDown.getText().toString();
		seconds(2);
		assertEquals(left, countDown.getText().toString());
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("dialog_action")));
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
	}
}
