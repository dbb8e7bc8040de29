/*
 * Wraps the Play services advertising id lookup so that any failure, checked or not, is logged and
 * turned into a null id rather than thrown.
 */
package com.dalrodex.analytics;

import android.content.Context;

import com.dalrodex.utils.L;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertiserIdGetter {

	/**
	 * Returns the device's Google advertising id, or null when it can't be had. It blocks, so call
	 * it off the main thread.
	 */
	public static String getAdvertiserId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			L.e(e, "could not get the advertising id");
			return null;
		}
	}
}
