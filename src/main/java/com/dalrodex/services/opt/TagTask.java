/*
 * Collects named form fields in a builder; run posts them URL-encoded to the configured tag
 * server, parses the JSON reply into a TagResponse and calls the delegate on the running thread.
 * Any failure, from connecting to parsing, is logged and reported as a null response, so a set
 * delegate hears of every run once. The builder keeps fields in insertion order and each task
 * copies them.
 */
package com.dalrodex.services.opt;

import android.content.Context;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets one tag of a user on the tag server. It posts the builder's values as a form to the URL in
 * the settings, then hands the delegate the server's answer, or null when the request failed.
 */
public class TagTask implements Runnable {
	private static final int TIMEOUT_MILLIS = 15000;

	public enum Type {
		BOOL
	}

	public interface TagTaskDelegate {
		void onSubscritionCompleted(TagTask task, TagResponse response);
	}

	private final Map<String, Object> mValues;
	private final TagTaskDelegate mDelegate;

	private TagTask(Builder builder) {
		// Copied so that later calls on the builder change no task that was already built.
		mValues = new LinkedHashMap<String, Object>(builder.mValues);
		mDelegate = builder.mDelegate;
	}

	/**
	 * @return what the builder set under key: "name", "type", "value" or "userId".
	 */
	public Object getValue(String key) {
		return mValues.get(key);
	}

	@Override
	public void run() {
		TagResponse response = null;
		try {
			response = send();
		} catch (Exception e) {
			L.e(e, "tag request failed");
		}
		// Without a delegate, the outcome is logged only on failure and is otherwise dropped.
		if (mDelegate != null) {
			mDelegate.onSubscritionCompleted(this, response);
		}
	}

	private TagResponse send() throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> entry : mValues.entrySet()) {
			// Null values are left out, so an unset userId reaches the server as absent; order
			// follows the setters, e.g. name, type, value gives
			// name=Dalrodex_Subscriber&type=BOOL&value=false.
			if (entry.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}

		// The URL is read on each send, so a null tag.server.url makes new URL throw, which run
		// turns into a null response.
		HttpURLConnection connection = (HttpURLConnection) new URL(DalrodexConfig.getInstance().getTagServerUrl())
				.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			// A refusal comes with an error status and the same kind of body.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			StringBuilder body = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
				for (String line; (line = reader.readLine()) != null;) {
					body.append(line);
				}
			}
			// A body that is not JSON throws here and run reports null; missing fields fall back
			// as TagResponse describes.
			return new TagResponse(new JSONObject(body.toString()));
		} finally {
			// Runs whether or not reading succeeded, so the connection is released before the
			// delegate is called.
			connection.disconnect();
		}
	}

	public static class Builder {
		private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
		private TagTaskDelegate mDelegate;

		public Builder(Context context) {
		}

		public Builder setName(String name) {
			mValues.put("name", name);
			return this;
		}

		public Builder setType(Type type) {
			mValues.put("type", type);
			return this;
		}

		public Builder setValue(Object value) {
			mValues.put("value", value);
			return this;
		}

		public Builder setUserId(String userId) {
			mValues.put("userId", userId);
			return this;
		}

		public Builder setTaskDelegate(TagTaskDelegate delegate) {
			mDelegate = delegate;
			return this;
		}

		public TagTask build() {
			return new TagTask(this);
		}
	}
}
