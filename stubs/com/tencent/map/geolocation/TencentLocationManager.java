/*
 * Stand-in for the Tencent location SDK's manager: the vendor's location service can't be had
 * here. It hands on to Android's LocationManager (network, and GPS where the request allows it)
 * and, for a request level above 0, to the Geocoder for the fix's name and address.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
	private static TencentLocationManager instance;
	private final Context context;
	private final LocationManager locationManager;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();
	private int coordinateType;

	private TencentLocationManager(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new TencentLocationManager(context.getApplicationContext());
		return instance;
	}

	/**
	 * This stub only stores the type, so fixes stay in the Android provider's coordinates, whereas
	 * the Tencent SDK converts them to the type set here.
	 */
	public void setCoordinateType(int coordinateType) {
		this.coordinateType = coordinateType;
	}

	/** Returns 0, or 1 (also told to the listener) when no location provider is enabled. */
	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Address address = request.requestLevel > 0 ? lookup(location) : null;
				listener.onLocationChanged(new TencentLocation(location, address), 0, "OK");
			}
		};
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.NETWORK_PROVIDER.equals(provider)
					|| (request.allowGPS && LocationManager.GPS_PROVIDER.equals(provider))) {
				locationManager.requestLocationUpdates(provider, request.interval, 0, forward, looper);
				listeners.put(listener, forward);
			}
		}
		if (!listeners.containsKey(listener)) {
			listener.onLocationChanged(null, 1, "no location provider");
			return 1;
		}
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null)
			locationManager.removeUpdates(forward);
	}

	private Address lookup(Location location) {
		if (!Geocoder.isPresent())
			return null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
