/*
 * Checks that showCatalog does its wait for init on the given executor and starts the catalog
 * activity only once the main looper runs. It also checks that after the executor is shut down the
 * catalog starts straight away.
 */
package com.dalrodex.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import norrolio.common.DalrodexSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExchangeManagerTest {

	@Test
	public void showCatalogWaitsForInitOnTheExecutorThenOpensOnTheMainThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ExchangeManager.getInstance().init(app, app, executor);

		ExchangeManager.getInstance().showCatalog();
		executor.shutdown();
		// Waiting for the executor to finish makes the background step complete before the main
		// looper is checked.
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
		// Robolectric's paused main looper has not yet run the posted start, so no activity is
		// recorded.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		Intent catalog = shadowOf(app).getNextStartedActivity();
		assertEquals(DalrodexSdk.ACTION_SHOW_CATALOG, catalog.getAction());
		// Exactly FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from an application
		// context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, catalog.getFlags());

		// The executor is shut down: a later call must show the catalog at once, without it.
		ExchangeManager.getInstance().showCatalog();
		assertEquals(DalrodexSdk.ACTION_SHOW_CATALOG, shadowOf(app).getNextStartedActivity().getAction());
	}
}
