// Stand-in for the ad service's request: the ad service is not rebuilt here.
// The test devices that the app names are taken and not used, since no ad is loaded.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		/**
		 * Every build returns an empty request with none of the builder's settings. The library's
		 * request carries the added test devices.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
