package norrolio.common.services.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.FilePref;
import com.dalrodex.utils.L;

import java.util.Locale;
import java.util.Map;

/*
 * a simple content provider used to enable saving preferences
 */
public class PreferencesContentProviderREP_PREFS_PROVIDER_SUFFIX extends ContentProvider {
	public final static String CONTENT_URI_SUFFIX = ".preferences";
	public static String CONTENT_URI = "content://%s.preferences";

	/**
	 * Static and built only once, by the first onCreate in the process.
	 */
	private static UriMatcher sURIMatcher;

	private static final String PREFS_NAME = "prefs.content.provider";
	public static final String STRING_COLUMN = "String";
	public static final String FLOAT_COLUMN = "Float";
	public static final String INTEGER_COLUMN = "Integer";
	public static final String LONG_COLUMN = "Long";
	/**
	 * Codes 1 to 4 match a bare type path and are used by update; codes 5 to 8 match a type plus
	 * one segment and are used by query.
	 */
	private static final int SET_STRING_TYPE = 1;
	private static final int SET_FLOAT_TYPE = 2;
	private static final int SET_INTEGER_TYPE = 3;
	private static final int SET_LONG_TYPE = 4;
	private static final int GET_STRING_TYPE = 5;
	private static final int GET_FLOAT_TYPE = 6;
	private static final int GET_INTEGER_TYPE = 7;
	private static final int GET_LONG_TYPE = 8;

	private FilePref mSharedPrefs;

	private void initUriMatcher() {
		if (sURIMatcher == null) {
			sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

			// Lowercased with Locale.US, so the authority does not depend on the device locale.
			CONTENT_URI = AndroidUtils.usFormat(CONTENT_URI, getContext().getPackageName().toLowerCase(Locale.US));
			if (L.isEnabled()) {
				L.d("Content URI is: %s", CONTENT_URI);
			}

			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), STRING_COLUMN, SET_STRING_TYPE);
			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), FLOAT_COLUMN, SET_FLOAT_TYPE);
			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), INTEGER_COLUMN, SET_INTEGER_TYPE);
			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), LONG_COLUMN, SET_LONG_TYPE);

			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), STRING_COLUMN + "/*", GET_STRING_TYPE);
			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), FLOAT_COLUMN + "/*", GET_FLOAT_TYPE);
			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), INTEGER_COLUMN + "/*", GET_INTEGER_TYPE);
			sURIMatcher.addURI(Uri.parse(CONTENT_URI).getAuthority(), LONG_COLUMN + "/*", GET_LONG_TYPE);

		}
	}

	@Override
	public boolean onCreate() {
		initUriMatcher();

		mSharedPrefs = new FilePref(getContext(), PREFS_NAME);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletions are not supported.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/vnd.norrolio.prefs.item";
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		// Stores through update and returns the given URI whether or not anything was stored.
		update(uri, contentvalues, null, null);
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		if (null == projection) {
			if (L.isEnabled()) {
				L.e("projection is null!!!");
			}
			return null;
		}

		// Only the first projection entry is used, as the key to read.
		String key = projection[0];

		// The columns are the key and its timestamp key, e.g. "score" and "__score.timestamp".
		MatrixCursor matrixCursor = new MatrixCursor(new String[] { key, buildTimestampKey(key) });
		MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();

		// -1 is the sentinel for "no timestamp stored", which query treats as an unreadable key.
		long timeStamp = mSharedPrefs.getLong(buildTimestampKey(key), -1l);

		if (timeStamp == -1) {
			return null;
		}

		if (L.isEnabled()) {
			L.d("Requesting: " + key + " @ " + uri.toString());
		}

		try {
			switch (sURIMatcher.match(uri)) {
			case GET_STRING_TYPE:
				String stringDefaultValue = null;
				// A literal "null" segment means no default; e.g. .../Integer/7 makes 7 the
				// default.
				if (false == uri.getLastPathSegment().equals("null")) {
					stringDefaultValue = uri.getLastPathSegment();
				}
				rowBuilder.add(mSharedPrefs.getString(key, stringDefaultValue));
				return matrixCursor;

			case GET_FLOAT_TYPE:
				Float floatDefaultValue = null;
				if (false == uri.getLastPathSegment().equals("null")) {
					// A non-numeric segment makes valueOf throw NumberFormatException, which is
					// caught below.
					floatDefaultValue = Float.valueOf(uri.getLastPathSegment());
				}
				rowBuilder.add(mSharedPrefs.getFloat(key, floatDefaultValue));
				return matrixCursor;

			case GET_INTEGER_TYPE:
				Integer integerDefaultValue = null;
				if (false == uri.getLastPathSegment().equals("null")) {
					integerDefaultValue = Integer.valueOf(uri.getLastPathSegment());
				}
				rowBuilder.add(mSharedPrefs.getInt(key, integerDefaultValue));
				return matrixCursor;

			case GET_LONG_TYPE:
				Long longDefaultValue = null;
				if (false == uri.getLastPathSegment().equals("null")) {
					longDefaultValue = Long.valueOf(uri.getLastPathSegment());
				}
				rowBuilder.add(mSharedPrefs.getLong(key, longDefaultValue));
				return matrixCursor;

			default:
				if (L.isEnabled()) {
					L.e("query failure - Unknown URI: " + uri);
				}
				matrixCursor.close();
				return null;
			}
		} catch (NumberFormatException nfe) {
			if (L.isEnabled()) {
				L.e("Invalid default value given: " + uri.getLastPathSegment());
			}
			matrixCursor.close();
			return null;
		} finally {
			// Runs after the value is added on each return path, filling the row's second column
			// with the timestamp.
			if (null != matrixCursor) {
				rowBuilder.add(timeStamp);
			}
		}
	}

	/**
	 * Builds the key for the timestamp.
	 * 
	 * @param key
	 *            - the basic key to build from.
	 * @return The prepared key for the timestamp.
	 */
	public static String buildTimestampKey(String key) {
		// E.g. key "score" becomes "__score.timestamp".
		return AndroidUtils.usFormat("__%s.timestamp", key);
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
		if (uri == null || contentvalues == null) {
			if (L.isEnabled()) {
				L.e("URI or/and values are null!");
			}
			return 0;
		}

		// Only the first key in the content values is used.
		String key = null;
		// Which entry counts as first follows the iteration order of valueSet.
		for (Map.Entry<String, Object> k : contentvalues.valueSet()) {
			key = k.getKey();
			break;
		}

		// Reached when the content values are empty.
		if (key == null) {
			if (L.isEnabled()) {
				L.e("Can't a key in given content values!");
			}
			return 0;
		}

		if (L.isEnabled()) {
			L.d("Setting: " + key + " @ " + uri.toString());
		}

		FilePref.Editor editor = mSharedPrefs.edit();

		// Timestamp with current time, committed only with a stored value.
		editor.putLong(buildTimestampKey(key), System.currentTimeMillis());

		// Each getAs* call returns null when the value is missing or cannot be converted; such a
		// value breaks out without commit, so neither the value nor its timestamp is written.
		switch (sURIMatcher.match(uri)) {
		case SET_STRING_TYPE:
			String stringValue = contentvalues.getAsString(key);
			if (stringValue != null) {
				editor.putString(key, stringValue).commit();
				return 1;
			}
			break;

		case SET_FLOAT_TYPE:
			Float floatValue = contentvalues.getAsFloat(key);
			if (floatValue != null) {
				editor.putFloat(key, floatValue).commit();
				return 1;
			}
			break;

		case SET_INTEGER_TYPE:
			Integer integerValue = contentvalues.getAsInteger(key);
			if (integerValue != null) {
				editor.putInt(key, integerValue).commit();
				return 1;
			}
			break;

		case SET_LONG_TYPE:
			Long longValue = contentvalues.getAsLong(key);
			if (longValue != null) {
				editor.putLong(key, longValue).commit();
				return 1;
			}
			break;

		default:
			if (L.isEnabled()) {
				L.e("Set failure - Unknown URI: " + uri);
			}
			break;
		}

		// 0 means nothing was stored; each successful branch above returns 1.
		return 0;
	}
}
