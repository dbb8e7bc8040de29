/*
 * Runs SubscriptionServiceImpl against a local TagServer on the configured port. AsyncTask
 * background work runs inline, and main-looper work runs when a helper idles the looper. Analytics
 * events and callback results are collected in lists. The tests cover when the dialog shows,
 * stored and tagged answers, logging and resending after a network failure, and a refused tag.
 */
package com.dalrodex.optin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.opt.TagTask;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceImplTest {
	private final List<String> analytics = new ArrayList<>();
	private final List<String> callbacks = new ArrayList<>();
	private Application app;
	private int port;
	private TagServer server;
	private SubscriptionServiceImpl service;

	@Before
	public void setUp() throws Exception {
		// The AsyncTask's background part runs at once; its onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Taking the port from the configured URL makes the test server listen exactly where
		// TagTask posts.
		port = URI.create(DalrodexConfig.getInstance().getTagServerUrl()).getPort();
		server = new TagServer(port);
		service = newService();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SubscriptionServiceImpl newService() {
		// Passing Runnable::run makes any work the service hands to it run on the calling thread.
		return new SubscriptionServiceImpl(app, analytics::add, Runnable::run);
	}

	private void answer(boolean subscribe) {
		// Each callback is recorded as success:message, so a success with an empty error message
		// reads "true:".
		service.updateUserState(subscribe, (success, message) -> callbacks.add(success + ":" + message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void resend() {
		service.sendScheduledOptStatusIfNeed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String serverTag() {
		// The stub id client gives one id per process, so this matches the userId that the service
		// sent.
		Map<String, String> tags = server.tags.get(AdvertiserIdGetter.getAdvertiserId(app));
		return tags == null ? null : tags.get("Dalrodex_Subscriber");
	}

	@Test
	public void dialogShowsUntilTheUserAnswers() {
		assertTrue(service.shouldDisplayDialog());
		answer(false);
		assertFalse(service.shouldDisplayDialog());
		// A fresh service reads the stored answer, so the dialog stays hidden across instances.
		assertFalse(newService().shouldDisplayDialog());
	}

	@Test
	public void answerIsStoredAndTaggedOnTheServer() {
		answer(true);
		assertEquals("true", serverTag());
		assertTrue(service.getOptInStatus());
		answer(false);
		assertEquals("false", serverTag());
		assertFalse(newService().getOptInStatus());
		assertEquals(Arrays.asList("true:", "true:"), callbacks);

		// Nothing stays pending, so nothing is sent again.
		server.stop();
		resend();
		assertTrue(analytics.isEmpty());
	}

	@Test
	public void failedAnswerIsLoggedAndResentOnceTheServerIsBack() throws Exception {
		server.stop();
		answer(true);
		// With the server down, TagTask reports a null response; the service logs one failure
		// event and does not call the callback.
		assertEquals(1, analytics.size());
		assertTrue(analytics.get(0).startsWith("/OptIn/Result=false/ErrorMessage="));
		assertTrue(callbacks.isEmpty());

		server = new TagServer(port);
		resend();
		// The answer kept from the failed attempt is sent on resend and this time reaches the
		// callback.
		assertEquals("true", serverTag());
		assertEquals(Arrays.asList("true:"), callbacks);
	}

	@Test
	public void refusedTagIsLoggedWithTheServersMessageAndStaysPending() {
		// A tag without a user id is refused.
		new TagTask.Builder(app).setName("Dalrodex_Subscriber").setType(TagTask.Type.BOOL).setValue(false)
				.setTaskDelegate(service).build().run();
		assertEquals(Arrays.asList("/OptIn/Result=false/ErrorMessage=Error occured while perform request. Error: no user id"),
				analytics);
		assertNull(serverTag());
		// The test expects 0 under this key after the refusal, where -1 would mean the key was
		// never written.
		assertEquals(0, app.getSharedPreferences(app.getPackageName() + ".OptSettings", Context.MODE_PRIVATE)
				.getInt("OptIn.SendScheduledStatus", -1));
	}
}
