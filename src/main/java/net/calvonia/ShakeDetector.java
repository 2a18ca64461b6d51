/*
 * Turns accelerometer readings into a running shake count for an OnShakeListener. onSensorChanged
 * converts each reading to g-force and drops readings at or below the threshold. It also drops
 * readings within the slop time of the last counted shake. After a long gap it resets the count;
 * all state is the last shake time and the count.
 */
package net.calvonia;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes of the accelerometer: a reading over SHAKE_THRESHOLD_GRAVITY g is a shake,
 * shakes closer than SHAKE_SLOP_TIME_MS to the last one are ignored, and the count starts over
 * after SHAKE_COUNT_RESET_TIME_MS without a shake.
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final long SHAKE_SLOP_TIME_MS = 500;
	private static final long SHAKE_COUNT_RESET_TIME_MS = 3000;

	private OnShakeListener mListener;
	/**
	 * Starting one reset period in the past lets a first shake at timestamp 0 pass the slop check:
	 * 0 - (-3000) is 3000, which is not under 500 and not over 3000.
	 */
	private long mShakeTimestamp = -SHAKE_COUNT_RESET_TIME_MS;
	private int mShakeCount;

	public interface OnShakeListener {
		void onShake(int count);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener == null)
			return;
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Magnitude in g; for example, (30, 0, 9.81) m/s² gives about 3.2 g, above 2.7, while a
		// device at rest reads about 1 g.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce <= SHAKE_THRESHOLD_GRAVITY)
			return;
		// SensorEvent timestamps are in nanoseconds; dividing by one million gives milliseconds.
		long now = event.timestamp / 1000000L;
		if (now - mShakeTimestamp < SHAKE_SLOP_TIME_MS)
			return;
		if (now - mShakeTimestamp > SHAKE_COUNT_RESET_TIME_MS)
			mShakeCount = 0;
		mShakeTimestamp = now;
		mShakeCount++;
		mListener.onShake(mShakeCount);
	}
}
