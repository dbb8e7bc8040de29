/*
 * Exercises the preferences content provider through a ContentResolver. Inserts and updates take
 * the value type as the URI path, and reads add a default after it. The cursor gives the value in
 * column 0 and a timestamp in column 1. Values land in a FilePref file beside a timestamp key.
 * Unknown keys, and defaults that don't parse as the type, give a null cursor.
 */
package norrolio.common.services.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalrodex.utils.FilePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesContentProviderTest {
	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
	}

	private Uri uri(String path) {
		// The authority is the package name plus .preferences; e.g. Integer/7 reads an Integer
		// with default 7.
		return Uri.parse("content://" + context.getPackageName() + ".preferences/" + path);
	}

	private ContentValues values(String key, Object value) {
		ContentValues values = new ContentValues();
		values.putObject(key, value);
		return values;
	}

	private Cursor read(String path, String key) {
		Cursor cursor = resolver.query(uri(path), new String[] { key }, null, null, null);
		// A null cursor is how the provider reports that there is no value, so it is checked
		// before reading.
		if (cursor != null) {
			assertFalse("closed", cursor.isClosed());
			assertTrue(cursor.moveToFirst());
			assertTrue("timestamp", cursor.getLong(1) > 0);
		}
		return cursor;
	}

	@Test
	public void writeStoresEachTypeWithTimestampInTheFile() {
		resolver.insert(uri("String"), values("name", "ann"));
		assertEquals(1, resolver.update(uri("Float"), values("ratio", 0.25f), null, null));
		resolver.insert(uri("Integer"), values("level", -3));
		assertEquals(1, resolver.update(uri("Long"), values("score", 1234567890123L), null, null));

		// The default after the type is not used when a value is stored, and "none" is accepted
		// for a String.
		assertEquals("ann", read("String/none", "name").getString(0));
		assertEquals(0.25f, read("Float/1", "ratio").getFloat(0), 0f);
		assertEquals(-3, read("Integer/7", "level").getInt(0));
		assertEquals(1234567890123L, read("Long/7", "score").getLong(0));
		FilePref file = new FilePref(context, "prefs.content.provider");
		assertEquals("ann", file.getString("name", null));
		// The provider stores a timestamp under a separate key derived from each value's key.
		assertTrue(file.getLong(PreferencesContentProviderREP_PREFS_PROVIDER_SUFFIX.buildTimestampKey("name"), -1L) > 0);
	}

	@Test
	public void readTakesNullNegativeAndFractionalDefaults() {
		resolver.insert(uri("Integer"), values("level", 4));
		resolver.insert(uri("Float"), values("ratio", 2.5f));
		assertEquals(4, read("Integer/null", "level").getInt(0));
		assertEquals(4, read("Integer/-1", "level").getInt(0));
		assertEquals(2.5f, read("Float/0.5", "ratio").getFloat(0), 0f);
	}

	@Test
	public void readGivesNullForUnknownKeyAndBadDefault() {
		resolver.insert(uri("Integer"), values("level", 4));
		assertNull(read("Integer/1", "never"));
		// Although level exists, the default "abc" can't parse as an Integer, so the read gives no
		// cursor.
		assertNull(read("Integer/abc", "level"));
	}
}
