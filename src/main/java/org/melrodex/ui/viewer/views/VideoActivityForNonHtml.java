/*
 * Plays a video, given as the "video_url" intent extra, in a VideoView with standard media
 * controls. A background task then polls the playback position and publishes each value. On the UI
 * thread, these updates dismiss loading dialogs held by AbstractViewController and SurfaceView.
 * Any failure during setup is passed to CommonFunctions.CatchLog instead of ending the activity.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import org.melrodex.core.AbstractViewController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class VideoActivityForNonHtml extends Activity {

	VideoView myVideoView;
	String SrcPath;
	CommonFunctions CommonFunctions;
	int currTime;

	private static ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {

			CommonFunctions = new CommonFunctions(this);
			setContentView(R.layout.video_player_final);
			Bundle extras = getIntent().getExtras();
			// The intent must carry extras with "video_url"; without them this line throws, and
			// the catch below logs the error.
			SrcPath = extras.getString("video_url");

			// developer id 3 is the Amazon store build, which plays mp4 instead of HLS
			if (SylenexApplication.devid == 3)
				SrcPath = SrcPath.replace("/prog_index.m3u8", ".mp4");

			Log.i("video url=" + SrcPath, "777");
			myVideoView = (VideoView) findViewById(R.id.myvideoview);
			myVideoView.setVideoURI(Uri.parse(SrcPath));

			myVideoView.setMediaController(new MediaController(
					VideoActivityForNonHtml.this));

			myVideoView.requestFocus();
			// Playback itself starts inside the task, after the URI and controller are set here.
			new myAsync().execute();

			Log.i("start", "start");
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"VideoDemo -  error in  onCreate ", e);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private class myAsync extends AsyncTask<Void, Integer, Void> {

		int duration = 0;
		int current = 0;

		@Override
		protected Void doInBackground(Void... params) {

			myVideoView.start();

			myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					// The duration is stored only once the player reports it is prepared.
					duration = myVideoView.getDuration();

				}

			});

			// report the playback position every 100 ms until playback has actually started or
			// the screen is closed
			do {
				// The loop stops at the first position above 100 ms. Example: readings 0, 0, 40,
				// 130 publish four updates and end after 130.
				current = myVideoView.getCurrentPosition();
				publishProgress(current);
				SystemClock.sleep(100);
			} while (current <= 100 && !isFinishing());

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// The AbstractViewController dialog is dismissed only once playback has passed 0,
			// while SurfaceView.dialog1 is dismissed on every update.
			if (values[0] > 0) {
				if (AbstractViewController.dialog != null)
					AbstractViewController.dialog.dismiss();
			}

			if (SurfaceView.dialog1 != null) {
				SurfaceView.dialog1.dismiss();
			}
		}

	}

}
