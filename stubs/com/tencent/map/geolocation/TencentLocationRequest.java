/* Stand-in for the Tencent location SDK's request: the vendor's location service can't be had here. */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	long interval;
	boolean allowGPS;
	String qq;
	int requestLevel;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setAllowGPS(boolean allowGPS) {
		this.allowGPS = allowGPS;
		return this;
	}

	public TencentLocationRequest setQQ(String qq) {
		this.qq = qq;
		return this;
	}

	/** 0 gives the position alone; higher levels add the Geocoder's name and address. */
	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}
}
