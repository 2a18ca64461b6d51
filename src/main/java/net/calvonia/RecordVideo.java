/*
 * Records a camera video to a file and returns the file's Uri to the caller. One button toggles:
 * the first press builds and starts a MediaRecorder, and the second stops it, sets RESULT_OK with
 * the Uri and finishes. The recorder field doubles as the state, with null meaning idle, and
 * onDestroy releases a recorder that is still running.
 */
package net.calvonia;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import net.calvonia.mms.WeBrowser.ycjzcl.R;

/**
 * Records a video for a page's file upload: 开始 records with the camera into the external
 * cache dir, 停止 hands the file's Uri back as the result. Back without a recording cancels.
 */
public class RecordVideo extends Activity {
	private MediaRecorder recorder;
	private File videoFile;
	private SurfaceView surfaceView;
	private Button btnStartStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		btnStartStop = (Button) findViewById(R.id.btnStartStop);
		btnStartStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null recorder means idle, so stop is only reached once start has succeeded.
				if (recorder == null)
					start();
				else
					stop();
			}
		});
	}

	private void start() {
		// The timestamp in the name gives each recording a new file in the app's external cache
		// dir.
		videoFile = new File(getExternalCacheDir(), "weBrowser" + System.currentTimeMillis() + ".mp4");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: sources, then output format, then encoders and file,
			// then prepare before start. Out of order, the calls throw.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(videoFile.getAbsolutePath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			btnStartStop.setText("停止");
		} catch (Exception e) {
			// On failure the recorder is released and set to null, so the next press tries again
			// and the activity stays open.
			recorder.release();
			recorder = null;
			Toast.makeText(this, "无法录像：" + e, Toast.LENGTH_LONG).show();
		}
	}

	private void stop() {
		recorder.stop();
		recorder.release();
		recorder = null;
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
