/* Stand-in for the Tencent location SDK's fix: an Android Location with what the Geocoder found. */
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {
	private final Location location;
	private final Address address;

	TencentLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	public float getAccuracy() {
		return location.getAccuracy();
	}

	public String getName() {
		return address == null ? null : address.getFeatureName();
	}

	public String getAddress() {
		return address == null ? null : address.getAddressLine(0);
	}
}
