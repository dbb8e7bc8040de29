/*
 * Wraps startup of the Dalrodex SDK in a lazily created singleton and opens its catalog once
 * startup has finished. init stores the context and executor and starts DalrodexSdk.init, which
 * hands back a Future of the init result. showCatalog opens the catalog at once when the result is
 * already recorded. Otherwise it queues a job on the executor that blocks on that Future, stores
 * the outcome in mResult and mIsInit, and then opens the catalog. init must run before
 * showCatalog, because showCatalog uses mExecutor and mInitTask, which only init sets.
 */
package com.dalrodex.exchange;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TimeFormatException;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;
import com.dalrodex.utils.Ln;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import norrolio.common.DalrodexSdk;
import norrolio.common.DalrodexSdk.DalrodexInitResult;
import norrolio.common.services.sync.SyncAdapterProvider.SyncAdapterCategory;

public class ExchangeManager {
	Future<DalrodexInitResult> mInitTask = null;
	DalrodexInitResult mResult;
	/**
	 * Set to true once the Future has been resolved, whether it succeeded, failed or was
	 * interrupted; from then on mResult holds the outcome and showCatalog skips the wait.
	 */
	boolean mIsInit = false;
	private static ExchangeManager sExchangeManager = null;
	private static Object sLockObject = new Object();
	private ExecutorService mExecutor;
	private Context mContext;

	private ExchangeManager() {
	}

	/**
	 * The outer null check avoids taking the lock once the instance exists; the inner check stops
	 * two threads that both saw null from each building an instance.
	 */
	public static ExchangeManager getInstance() {

		if (null == sExchangeManager) {
			synchronized (sLockObject) {
				if (null == sExchangeManager) {
					sExchangeManager = new ExchangeManager();

				}
			}
		}

		return sExchangeManager;
	}

	public void init(Application application, Context context,
			ExecutorService executor) {

		mContext = context;
		mExecutor = executor;
		// Every SyncAdapterCategory value is passed, so all categories are unblocked once init
		// completes.
		List<SyncAdapterCategory> categoriesToUnblockAfterInit = Arrays
				.asList(SyncAdapterCategory.values());

		// Falls back to 1 second when reading the config throws; the SDK takes milliseconds, so a
		// configured 5 becomes 5000.
		int timeoutInSeconds = 1;
		try {
			timeoutInSeconds = DalrodexConfig.getInstance()
					.getCPInitTimeout();
		} catch (Exception e) {
			L.e(e,
					"could not read dalrodex init timeout from conifugration");
		}
		mInitTask = DalrodexSdk.init(application, timeoutInSeconds * 1000,
				categoriesToUnblockAfterInit);

	}

	public void showCatalog() {
		if (mIsInit) {

			showCatalog_internal();
		} else {
			// The blocking wait on the Future runs on the executor, not on the caller's thread.
			mExecutor.execute(new Runnable() {

				@Override
				public void run() {

					try {
						// Checked again because an earlier queued job may already have resolved
						// the Future and set the result.
						if (!mIsInit) {
							// For each exception caught below, a matching result value is recorded
							// and init is still marked done, so the catalog is opened after any of
							// them.
							mResult = mInitTask.get();
							mIsInit = true;
						}

					} catch (TimeFormatException e) {

						mResult = DalrodexInitResult.TIMEOUT;
						mIsInit = true;
						Ln.w("Cross promotion sdk has timed out");
					} catch (InterruptedException e) {

						mResult = DalrodexInitResult.INTERRUPTED;
						mIsInit = true;
						Ln.w(e, "get() interrupted but task was done!");
					} catch (ExecutionException e) {

						mResult = DalrodexInitResult.FAILURE;
						mIsInit = true;
						Ln.e(e, "SDK initialization failed");
					}

					if (mIsInit) {
						showCatalog_internal();

					}
				}
			});

		}
	}

	private void showCatalog_internal() {
		// DalrodexSdk.showCatalog is only ever called on the main thread. From any other thread
		// the call is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {

			DalrodexSdk.showCatalog(mContext, null,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			return;
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				DalrodexSdk.showCatalog(mContext, null,
						Intent.FLAG_ACTIVITY_NEW_TASK);

			}
		});
	}
}
