/*
 * Tests the device-facing features: a one-shot location fix, shake counting, video recording, and
 * the file chooser with its capture offers. start registers an accelerometer with the sensor
 * shadow before launching, then waits for the home page. Each test feeds in fake hardware events
 * or activity results and checks what reaches the page or the caller.
 */
package net.calvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.calvonia.mms.WeBrowser.ycjzcl.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 8, 9, 11 and 18: file upload, video recording, shake and location. */
public class DeviceTest extends AppTest {
	SensorManager sensors;

	@Before
	public void start() throws Exception {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before launch, so the sensor is already there when the activity starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch(HOME);
		waitFor(() -> HOME.equals(loaded()));
	}

	@Test
	public void locationFixComesBackToThePageOnceThenUpdatesStop() {
		call("{\"s\":\"requestLocationUpdates\"}");
		LocationManager lm = (LocationManager) app.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		// The fix must reach the page as an appReciveLocation call. Altitude and accuracy were
		// never set, so they read 0.0, and name and address come through as "null".
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:appReciveLocation({latitude:31.5,longitude:121.25,altitude:0.0,accuracy:0.0,"
				+ "name:\"null\",address:\"null\"})", loaded());
		// An empty request list after the fix shows that updates stop after one reading.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void shakesAreCountedWhileResumed() {
		// Traced through ShakeDetector. 1 m/s² at 0 ms is about 1 g and ignored. At 100 ms, 30
		// gives about 3.2 g and counts 1. 300 ms is within 500 ms of that and dropped. 700 ms is
		// 600 ms later and counts 2. 5000 ms is more than 3000 ms after 700, so the count resets
		// and reports 1.
		shake(0, 1f);
		shake(100, 30f);
		shake(300, 30f);
		shake(700, 30f);
		shake(5000, 30f);
		// Only onShake lines are kept from the WEBROWSER tag, so other logging cannot disturb the
		// comparison.
		assertEquals(List.of("onShake : 1", "onShake : 2", "onShake : 1"), ShadowLog.getLogsForTag("WEBROWSER").stream()
				.map(l -> l.msg).filter(m -> m.startsWith("onShake")).collect(Collectors.toList()));
		// Pausing must unregister the listener, which leaves none.
		app.onPause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	void shake(long ms, float x) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, 0, 9.81f}).setTimestamp(ms * 1000000L).build());
	}

	@Test
	public void recordVideoStartThenStopReturnsTheFile() {
		// Two clicks run start and then stop. The result Uri must point into the external cache
		// dir, and the activity must be finishing.
		RecordVideo record = Robolectric.buildActivity(RecordVideo.class).setup().get();
		record.findViewById(R.id.btnStartStop).performClick();
		record.findViewById(R.id.btnStartStop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		Uri video = shadowOf(record).getResultIntent().getData();
		// Only the directory part is compared, since the file name carries a timestamp.
		assertEquals(record.getExternalCacheDir().getPath(), video.getPath().substring(0, video.getPath().lastIndexOf('/')));
		assertTrue(record.isFinishing());
	}

	@Test
	public void fileChooserOffersCaptureByTypeAndHandsTheFileToThePage() throws Exception {
		// The provider registered under MediaStore.AUTHORITY answers the framework's call, so
		// converting the camera file Uri succeeds here.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		List<Uri> received = new ArrayList<Uri>();
		ValueCallback<Uri> callback = received::add;
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// Looked up by reflection with the (ValueCallback, String) signature the client defines,
		// then called as a page's file input would trigger it.
		Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		openFileChooser.invoke(chrome, callback, "image/*");
		ShadowActivity.IntentForResult chooser = shadowOf(app).getNextStartedActivityForResult();
		Parcelable[] offered = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) offered[0]).getAction());
		// A RESULT_OK with no data must still hand the callback app.picUri rather than anything
		// from the intent.
		shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(app.picUri), received);

		openFileChooser.invoke(chrome, callback, "audio/*");
		chooser = shadowOf(app).getNextStartedActivityForResult();
		offered = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, ((Intent) offered[0]).getAction());
		shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		// A cancelled choice still calls back, with null.
		assertNull(received.get(1));
	}

	/** Android's media provider, asked by the framework to turn the camera's file Uri into a content Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful start; the other overrides return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
