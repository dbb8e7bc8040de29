/*
 * Reads the tag server's JSON answer; a missing status reads as false and a missing errorMessage
 * as an empty string.
 */
package com.dalrodex.services.opt;

import org.json.JSONObject;

/**
 * The tag server's answer: {"status":true} or {"status":false,"errorMessage":"..."}.
 */
public class TagResponse {
	private final boolean mStatus;
	private final String mErrorMessage;

	TagResponse(JSONObject json) {
		mStatus = json.optBoolean("status");
		mErrorMessage = json.optString("errorMessage");
	}

	public boolean getStatus() {
		return mStatus;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
