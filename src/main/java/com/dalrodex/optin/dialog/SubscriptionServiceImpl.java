/*
 * Records the user's answer to an opt-in dialog in a private preferences file and sends it to a
 * remote tag service. updateUserState saves the answer and marks the dialog as answered, then
 * calls remoteSubscribe. remoteSubscribe first stores a pending status, then builds a TagTask
 * through an AsyncTask and runs it on the injected executor. The task reports back through
 * onSubscritionCompleted: success clears the pending status, and failure keeps it and logs to
 * analytics. sendScheduledOptStatusIfNeed resends any pending status, so an answer that never
 * reached the server is sent again on a later call.
 */
package com.dalrodex.optin.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.opt.TagResponse;
import com.dalrodex.services.opt.TagTask;
import com.dalrodex.utils.Inject;

import java.util.concurrent.Executor;

import norrolio.common.services.analytics.IAnalytics;

public class SubscriptionServiceImpl implements SubscriptionService, TagTask.TagTaskDelegate {

	private final String SUBSCRIBE_TAG_NAME = "Dalrodex_Subscriber";
	
	private final String OPT_IN_USER_STATUS_KEY_NAME = "OptIn.UserStatus";
	private final String OPT_IN_USER_HAS_DISMISS_DIALOG = "OptIn.UserHasDismissDialog";
	private final String OPT_IN_SEND_SCHEDULED_OPT_STATUS = "OptIn.SendScheduledStatus";
	
	/**
	 * Values of the pending status stored under OPT_IN_SEND_SCHEDULED_OPT_STATUS: NONE means
	 * nothing to send, and the other two give the answer still to be sent.
	 */
	private final int SCHEDULED_STATUS_NONE = -1; 
	private final int SCHEDULED_STATUS_OPTOUT = 0; 
	private final int SCHEDULED_STATUS_OPTIN = 1; 
	
	private Context mContext;
	
	private SharedPreferences mPreferences;
	private Executor mExecutor;
	
	private SubscriptionService.SubscriptionCallback mRegistrationCallback;
	private boolean mUserHasDismissDialog  = false;
	private IAnalytics mAnalytics;
	private boolean mIsPublishedByDalrodex;
	
	@Inject
	public SubscriptionServiceImpl(Context context, IAnalytics analyticsService, Executor executor) {
		mContext = context;
		mExecutor = executor;
		mAnalytics = analyticsService;
		// The file name is derived from the package, e.g. package a.b gives a.b.OptSettings.
		mPreferences = context.getSharedPreferences(context.getPackageName().concat(".OptSettings"), Context.MODE_PRIVATE);
		// Read once here; after construction updateUserState keeps the field and the stored flag
		// in step.
		mUserHasDismissDialog = isUserDismissOptInDialog();
		mIsPublishedByDalrodex  = DalrodexConfig.getInstance().isPublishedByDalrodex();
	}
	
	@Override
	public boolean shouldDisplayDialog() {
		// The dialog shows only while the user has never answered it and isPublishedByDalrodex()
		// is false.
		return !mUserHasDismissDialog && !mIsPublishedByDalrodex;
	}
	
	@Override
	public void updateUserState(boolean subscribe, SubscriptionCallback callback) {
		// Only the latest callback is kept, so a request still running from an earlier call
		// reports to this one.
		mRegistrationCallback = callback;
		
		mUserHasDismissDialog = true;
		// Update user `dismiss dialog` state and user subscription status
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(OPT_IN_USER_HAS_DISMISS_DIALOG, true);
		editor.putBoolean(OPT_IN_USER_STATUS_KEY_NAME, subscribe);
		// commit writes synchronously, so the answer is stored before the remote request starts.
		editor.commit();
		
		remoteSubscribe(subscribe);
	}
	
	private boolean isUserDismissOptInDialog() {
		return mPreferences.getBoolean(OPT_IN_USER_HAS_DISMISS_DIALOG, false);
	}
	
	@Override
	public boolean getOptInStatus() {
		return mPreferences.getBoolean(OPT_IN_USER_STATUS_KEY_NAME, false);		
	}
	
	private void remoteSubscribe(boolean subscribe) {
		// Marked pending before sending, so a request that fails or never completes can be resent
		// by sendScheduledOptStatusIfNeed.
		setScheduleSendingOptInStatus(subscribe ? SCHEDULED_STATUS_OPTIN : SCHEDULED_STATUS_OPTOUT);
		
		new TagTaskBuilder(subscribe).execute();
	}	
	
	@Override
	public void onSubscritionCompleted(TagTask task, TagResponse response) {
		if (response != null) {
			if (response.getStatus()) {
				setScheduleSendingOptInStatus(SCHEDULED_STATUS_NONE);
				if (mRegistrationCallback != null) {
					// The callback is called only here; failure paths leave it uncalled and rely
					// on the pending status instead.
					mRegistrationCallback.onRegistrationCompleted(true, "");
				}
			} else {
				sendAnalyticsReport(String.format("Error occured while perform request. Error: %s", response.getErrorMessage()), false);
				// Stores the pending status again from the boolean the task carried, e.g. a failed
				// opt-out request stores SCHEDULED_STATUS_OPTOUT.
				setScheduleSendingOptInStatus((Boolean)task.getValue("value") ? SCHEDULED_STATUS_OPTIN : SCHEDULED_STATUS_OPTOUT);
			}
		} else {
			sendAnalyticsReport("Error occured while sending 'Dalrodex_Subscriber' request", false);
			setScheduleSendingOptInStatus((Boolean)task.getValue("value") ? SCHEDULED_STATUS_OPTIN : SCHEDULED_STATUS_OPTOUT);
		}
	}
	
	private void sendAnalyticsReport(String message, boolean success) {
		// Produces e.g. "/OptIn/Result=false/ErrorMessage=Error occured while sending ...".
		mAnalytics.logAnalytics(String.format("/OptIn/Result=%s/ErrorMessage=%s", success, message));
	}
	
	private void setScheduleSendingOptInStatus(int sendingValue) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(OPT_IN_SEND_SCHEDULED_OPT_STATUS, sendingValue);
		editor.commit();		
	}
	
	/**
	 * Send user state
	 */
	@Override
	public void sendScheduledOptStatusIfNeed() {
		int status = getScheduleSendingOptStatus();
		if (status == SCHEDULED_STATUS_NONE) {
			return;
		}
		
		// Any stored status other than SCHEDULED_STATUS_OPTIN, that is SCHEDULED_STATUS_OPTOUT, is
		// resent as an opt-out.
		boolean subscribe = false;
		if (status == SCHEDULED_STATUS_OPTIN) {
			subscribe = true;
		}
		
		remoteSubscribe(subscribe);
	}
	
	private int getScheduleSendingOptStatus() {
		return mPreferences.getInt(OPT_IN_SEND_SCHEDULED_OPT_STATUS, SCHEDULED_STATUS_NONE);
	}

	/**
	 * The builder is assembled in doInBackground, so the advertiser ID lookup runs off the main
	 * thread; onPostExecute then hands the built task to mExecutor.
	 */
	private class TagTaskBuilder extends AsyncTask<Void, Void, TagTask.Builder> {

		private boolean mSubscribed;

		public TagTaskBuilder(boolean subscribed) {
			mSubscribed = subscribed;
		}

		@Override
		protected TagTask.Builder doInBackground(Void... params) {
			TagTask.Builder builder = new TagTask.Builder(mContext);
			builder.setName(SUBSCRIBE_TAG_NAME);
			builder.setType(TagTask.Type.BOOL);
			builder.setValue(mSubscribed);
			builder.setUserId(AdvertiserIdGetter.getAdvertiserId(mContext));
			// The outer instance is the delegate, so the task's result arrives in
			// onSubscritionCompleted.
			builder.setTaskDelegate(SubscriptionServiceImpl.this);

			return builder;
		}

		@Override
		protected void onPostExecute(TagTask.Builder tagTask) {
			mExecutor.execute(tagTask.build());
		}
	}
}
