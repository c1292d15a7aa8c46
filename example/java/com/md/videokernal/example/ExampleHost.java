package com.md.videokernal.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.md.videokernal.Entry;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.view.StimulateVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * An example host app under Robolectric: starts the library against the ad server given by
 * -Dad.server, waits for the ads and a video, plays a rewarded video to its end and prints what its
 * listener heard. Robolectric does the device's part: the media decoder and the video surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExampleHost {

	@Test
	public void playRewardedVideo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String server = System.getProperty("ad.server", "http://localhost:8099/");
		System.out.println("host: Entry.init(" + server + ")");
		Entry.init(app, server);

		// wait for the ad pull and the first video download
		TaskItemModel task = null;
		for (int i = 0; i < 600 && task == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			task = DbManager.getInstance(app).getShowVideoTaskById(0);
			Thread.sleep(50);
		}
		if (task == null) {
			throw new IllegalStateException("no video was downloaded from " + server);
		}
		System.out.println("host: video of task " + task.getVideo_task_id() + " is at " + task.getVideo_download_path());

		// the device's part: the decoder knows the file, the surface comes up
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getVideo_download_path()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		Entry.showStimulateVideo(app, new OnPlayListenner() {
			public void onPlayFinish() {
				System.out.println("listener: onPlayFinish");
			}

			public void onPlayFail(String msg) {
				System.out.println("listener: onPlayFail " + msg);
			}

			public void onDownloadAction() {
				System.out.println("listener: onDownloadAction");
			}

			public void onVideoDetailClose() {
				System.out.println("listener: onVideoDetailClose");
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		StimulateVideoActivity activity = Robolectric.buildActivity(StimulateVideoActivity.class, started).setup().get();
		SurfaceView surface = activity.findViewById(activity.getResources().getIdentifier("surfaceViewPlayer", "id",
				activity.getPackageName()));
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		for (int second = 0; second < 5; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("host: video screen finished: " + activity.isFinishing());
	}
}
