/*
 * STAND-IN for the cross-promotion SDK, an ad service that is not rebuilt here. It lets the
 * SDK's code run: init completes at once in the background, and showCatalog starts a catalog
 * intent. It shows no catalog of its own.
 */
package norrolio.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import norrolio.common.services.sync.SyncAdapterProvider.SyncAdapterCategory;

public class DalrodexSdk {
	public static final String ACTION_SHOW_CATALOG = "norrolio.common.action.SHOW_CATALOG";

	public enum DalrodexInitResult {
		SUCCESS, FAILURE, TIMEOUT, INTERRUPTED
	}

	public static Future<DalrodexInitResult> init(Application application, int timeoutMillis,
			List<SyncAdapterCategory> categoriesToUnblockAfterInit) {
		FutureTask<DalrodexInitResult> task = new FutureTask<DalrodexInitResult>(new Callable<DalrodexInitResult>() {
			@Override
			public DalrodexInitResult call() {
				return DalrodexInitResult.SUCCESS;
			}
		});
		new Thread(task, "DalrodexSdk-init").start();
		return task;
	}

	/**
	 * Starts the catalog intent from context with the given flags. The stand-in ignores options.
	 */
	public static void showCatalog(Context context, Bundle options, int flags) {
		context.startActivity(new Intent(ACTION_SHOW_CATALOG).setPackage(context.getPackageName()).addFlags(flags));
	}
}
