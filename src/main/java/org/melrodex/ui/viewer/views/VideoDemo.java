/*
 * Plays a video, named by the "video_url" extra of the launching intent, in a VideoView with a
 * media controller, and shows a loading dialog until it can start. onCreate reads the extras and
 * may rewrite the path for one device id on older platform levels. It then wires a prepared
 * listener, which logs a play event and starts playback, and an error listener; both dismiss the
 * dialog. onStop logs a stop event carrying the clip duration.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.wbtech.ums.MyAnalytics;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class VideoDemo extends Activity {

	String SrcPath;
	VideoView myVideoView;
	Activity act;

	int currTime;

	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_final);
		act = this;
		progressDialog = ProgressDialog.show(VideoDemo.this, "", "Loading...", true);
		Bundle extra = getIntent().getExtras();
		// Both extras must be present, since a null bundle fails here, and currTime must be
		// decimal integer text or parseInt throws NumberFormatException.
		SrcPath = extra.getString("video_url");
		currTime = Integer.parseInt(extra.getString("currTime"));
		Log.i("SrcPath before=" + SrcPath, "888");
		
		// For device id 3 below API level 15, a playlist path is swapped for a file path, e.g.
		// ".../clip/prog_index.m3u8" becomes ".../clip.mp4"; a path without that suffix is left
		// unchanged.
		if (SylenexApplication.devid == 3 && Build.VERSION.SDK_INT < 15) {
			SrcPath = SrcPath.replace("/prog_index.m3u8", ".mp4");
		}
		
		Log.i("SrcPath after=" + SrcPath, "888");
		myVideoView = (VideoView) findViewById(R.id.myvideoview);
		myVideoView.setVideoURI(Uri.parse(SrcPath));
		myVideoView.setMediaController(new MediaController(this));
		myVideoView.requestFocus();

		Log.i("start", "start");
		// Playback starts only from this callback, so start() runs once the stream is prepared, at
		// the same moment the dialog comes down.
		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("dismiss", "dismiss");
				MyAnalytics
						.onEvent(act, 1, "Video", "Play", "Reading", "url", SrcPath);
				progressDialog.dismiss();
				myVideoView.start();
			}
		});
		// a stream that fails leaves the player's own error message, not the loading dialog
		myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressDialog.dismiss();
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers leaving the screen before either callback fired; dismissing a dialog that is
		// already gone does nothing.
		progressDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// getDuration gives the clip length in milliseconds, or -1 if the player is not prepared,
		// not the position reached.
		MyAnalytics.onEvent(ViewerActivity.act, 1, "Video", "Stop",
				"Reading", "Time", "" + myVideoView.getDuration());
	}
}
