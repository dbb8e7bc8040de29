/*
 * Declares the opt-in dialog's contract: when to show it, recording an answer with a result
 * callback, reading the stored status and sending a scheduled one.
 */
package com.dalrodex.optin.dialog;

/**
 * The opt-in (newsletter) subscription that the game offers in a dialog.
 */
public interface SubscriptionService {

	boolean shouldDisplayDialog();

	void updateUserState(boolean subscribe, SubscriptionCallback callback);

	boolean getOptInStatus();

	void sendScheduledOptStatusIfNeed();

	interface SubscriptionCallback {
		void onRegistrationCompleted(boolean success, String errorMessage);
	}
}
