/*
 * Keeps all values in memory after one load in the constructor, so getters never touch the disk
 * and only commit writes. An Editor stages puts apart from the live values until commit merges
 * them and rewrites the whole file. Number getters parse the stored text on each call.
 */
package com.dalrodex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Preferences kept in a properties file in the app's files folder. Every value is stored as text
 * and read back as the type asked for. A getter returns the given default, which may be null,
 * when the key was never stored.
 */
public class FilePref {
	private final File mFile;
	private final Properties mValues = new Properties();

	public FilePref(Context context, String name) {
		mFile = new File(context.getFilesDir(), name);
		// A missing or unreadable file leaves the values empty, so every getter returns its
		// default.
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				mValues.load(in);
			} catch (IOException e) {
				L.e(e, "could not read " + mFile);
			}
		}
	}

	public String getString(String key, String defaultValue) {
		return mValues.getProperty(key, defaultValue);
	}

	public Float getFloat(String key, Float defaultValue) {
		String value = mValues.getProperty(key);
		// Stored text that does not parse throws NumberFormatException rather than returning the
		// default.
		return value == null ? defaultValue : Float.valueOf(value);
	}

	public Integer getInt(String key, Integer defaultValue) {
		String value = mValues.getProperty(key);
		return value == null ? defaultValue : Integer.valueOf(value);
	}

	public Long getLong(String key, Long defaultValue) {
		String value = mValues.getProperty(key);
		return value == null ? defaultValue : Long.valueOf(value);
	}

	public Editor edit() {
		return new Editor();
	}

	/**
	 * Collects changes; commit() applies them and writes the file. The editor can be used again
	 * after a commit.
	 */
	public class Editor {
		private final Properties mChanges = new Properties();

		public Editor putString(String key, String value) {
			// Properties cannot hold null, so a null value throws NullPointerException here.
			mChanges.setProperty(key, value);
			return this;
		}

		public Editor putFloat(String key, float value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putInt(String key, int value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putLong(String key, long value) {
			return putString(key, String.valueOf(value));
		}

		public boolean commit() {
			// Locking mValues keeps the commits of two editors of the same FilePref from
			// interleaving their merge and write.
			synchronized (mValues) {
				mValues.putAll(mChanges);
				// The changes stay merged in memory even when the write then fails, so a later
				// commit still writes them.
				mChanges.clear();
				try (OutputStream out = new FileOutputStream(mFile)) {
					mValues.store(out, null);
					return true;
				} catch (IOException e) {
					L.e(e, "could not write " + mFile);
					return false;
				}
			}
		}
	}
}
