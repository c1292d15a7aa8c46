/*
 * Robolectric tests, all in landscape, for two more ways into StimulateVideoActivity. In the
 * first, a task is picked from CommonActivity's video grid; task 103's video plays and then leads
 * to a WebView showing the task's apk_download_url. In the second, an image ad is built straight
 * from intent extras; a click opens its url in a browser intent.
 */
package com.md.videokernal.view;

import static com.md.videokernal.TestSupport.app;
import static com.md.videokernal.TestSupport.playOn;
import static com.md.videokernal.TestSupport.server;
import static com.md.videokernal.TestSupport.startNext;
import static com.md.videokernal.TestSupport.syncAds;
import static com.md.videokernal.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.md.videokernal.Entry;
import com.md.videokernal.TestSupport.Listener;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.model.TaskItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WebListTest {

	/**
	 * Returns the first child of the android.R.id.content frame, which is the root view the
	 * activity set as its content; the tests reach the WebView and the clickable image through it.
	 */
	private static ViewGroup content(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void videoListTapPlaysTheTappedTaskAndAType2VideoEndsOnItsWebPage() throws Exception {
		syncAds();
		Entry.showStimulateVideo(app(), new Listener());
		// Drops the intent that showStimulateVideo started, so that the next startNext gets the
		// activity the grid tap starts.
		shadowOf(app()).getNextStartedActivity();
		// The showtype 2 extra makes CommonActivity show the grid of video tasks; after syncAds
		// the grid holds four items.
		Activity list = Robolectric.buildActivity(CommonActivity.class,
				new Intent(app(), CommonActivity.class).putExtra("showtype", 2)).setup().get();
		GridView grid = view(list, "gridViewVideoList");
		assertEquals(4, grid.getAdapter().getCount());
		// Looks up task 103 by its id instead of assuming a fixed position in the adapter.
		int position = 0;
		while (((TaskItemModel) grid.getAdapter().getItem(position)).getVideo_task_id() != 103) {
			position++;
		}
		// Clicks the item with a null view and with id equal to the position; the list screen then
		// finishes.
		grid.performItemClick(null, position, position);
		assertTrue(list.isFinishing());

		StimulateVideoActivity video = startNext(StimulateVideoActivity.class);
		// Reads task 103's apk_download_url before playback; the WebView must later load exactly
		// this URL.
		String page = DbManager.getInstance(app()).getShowVideoTaskById(103).getApk_download_url();
		playOn(view(video, "surfaceViewPlayer"),
				DbManager.getInstance(app()).getShowVideoTaskById(103).getVideo_download_path(), 2000);
		// 3 seconds take the 2000 ms video past its end, and the video screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(video.isFinishing());

		StimulateVideoActivity web = startNext(StimulateVideoActivity.class);
		// The page is shown by a second StimulateVideoActivity whose activity_type is htmlpage.
		assertEquals("htmlpage", web.getIntent().getStringExtra("activity_type"));
		WebView webView = (WebView) content(web).getChildAt(0);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void imageAdOpensItsUrl() throws Exception {
		// server() gives the test ad server; the image and the page both come from its files path.
		String url = server().baseUrl() + "files/page.html";
		Intent intent = new Intent(app(), StimulateVideoActivity.class).putExtra("activity_type", "apiimg")
				.putExtra("imgUrl", server().baseUrl() + "files/shot1.png").putExtra("url", url);
		Activity ad = Robolectric.buildActivity(StimulateVideoActivity.class, intent).setup().get();
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		assertTrue(ad.isFinishing());
	}
}
