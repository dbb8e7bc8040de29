/*
 * STAND-IN for Google Play services' advertising id client. The real one is an AAR that needs Play
 * services on the device. This one gives one random id per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final Info sInfo = new Info(UUID.randomUUID().toString());

	/**
	 * Never throws, unlike Play services, which throws when called on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return sInfo;
	}

	public static class Info {
		private final String mId;

		Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}
}
