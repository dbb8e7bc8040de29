/*
 * Loads one properties resource into a single shared instance that offers typed lookups; an
 * unreadable resource leaves the settings empty rather than failing.
 */
package com.dalrodex.playscapeapp;

import com.dalrodex.utils.L;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from the dalrodex.properties resource beside this class.
 */
public class DalrodexConfig {
	private static final String SETTINGS = "dalrodex.properties";
	private static DalrodexConfig sInstance = null;
	private final Properties mSettings = new Properties();

	private DalrodexConfig() {
		// With no leading slash the name resolves in this class's package; a missing resource
		// makes load fail, which is caught here.
		try (InputStream in = DalrodexConfig.class.getResourceAsStream(SETTINGS)) {
			mSettings.load(in);
		} catch (Exception e) {
			L.e(e, "could not read " + SETTINGS);
		}
	}

	public static synchronized DalrodexConfig getInstance() {
		if (null == sInstance) {
			sInstance = new DalrodexConfig();
		}
		return sInstance;
	}

	/**
	 * @return the seconds that the cross-promotion SDK's init may take.
	 */
	public int getCPInitTimeout() {
		// A missing key throws NumberFormatException here, gives false in isPublishedByDalrodex
		// and gives null in getTagServerUrl.
		return Integer.parseInt(mSettings.getProperty("cp.init.timeout.seconds"));
	}

	public boolean isPublishedByDalrodex() {
		return Boolean.parseBoolean(mSettings.getProperty("published.by.dalrodex"));
	}

	public String getTagServerUrl() {
		return mSettings.getProperty("tag.server.url");
	}
}
