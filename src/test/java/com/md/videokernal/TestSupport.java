package com.md.videokernal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.http.HttpManager;
import com.md.videokernal.interfaces.OnPlayListenner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

/** The stand-in ad server, waiting on background work, and the device's part of playing a video. */
public class TestSupport {
	private static AdServer server;

	public static synchronized AdServer server() throws Exception {
		if (server == null) {
			server = AdServer.start(0, new File("stubs/data"));
		}
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Starts the library against the stand-in server and waits until every video is on disk. */
	public static void syncAds() throws Exception {
		HttpManager.mInstance = null;
		Entry.init(app(), server().baseUrl());
		final DbManager db = DbManager.getInstance(app());
		waitFor("the ads and their videos", new Callable<Boolean>() {
			public Boolean call() {
				return !db.getSettingValue("last_pull_time").equals("") && db.getNeedDownloadTask() != null
						&& db.getNeedDownloadTask().isEmpty();
			}
		});
	}

	/** Records what the host's listener hears. */
	public static class Listener implements OnPlayListenner {
		public final List<String> heard = new ArrayList<String>();

		public void onPlayFinish() {
			heard.add("finish");
		}

		public void onPlayFail(String msg) {
			heard.add("fail");
		}

		public void onDownloadAction() {
			heard.add("download");
		}

		public void onVideoDetailClose() {
			heard.add("detailClose");
		}
	}

	/** Builds the activity that the last startActivity asked for. */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends View> T view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/** The device's part: the decoder knows the file and the video surface comes up. */
	public static void playOn(SurfaceView surface, String path, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}
}
