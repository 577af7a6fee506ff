/*
 * Drives AlnetroProvider through the app's ContentResolver with a current user set, since the
 * tables live in that user's database. One test inserts, updates, queries and deletes an alarm row
 * and counts the change notifications each step sends. The other builds a version-1 database by
 * hand from TableSchema and checks that DatabaseManager opens it at version 4 with a newer column
 * in place. The two tests use different users, so each works on its own database file.
 */
package net.alnetro.juketek.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.db.DatabaseManager;
import net.alnetro.juketek.db.TableSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-user tables behind AlnetroProvider, with change notifications and upgrades. */
@RunWith(RobolectricTestRunner.class)
public class AlnetroProviderTest {

	@Test
	public void crudOnTheUsersTablesNotifiesObservers() {
		// The current user chooses which database the provider's tables are in.
		LinkusApplication.setCurrentUser(new User("13900000001", "provideruser@example/app", "provideruser"));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		final List<Uri> changes = new ArrayList<Uri>();
		// With a null handler the observer's onChange runs on the notifying thread, so changes is
		// filled before each resolver call returns; descendants true lets row uris count.
		resolver.registerContentObserver(JuketekUris.alarmInfoUri, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});

		ContentValues values = new ContentValues();
		values.put("device_jid", "dev1@example");
		values.put("text", "alarm");
		values.put("time", 1000L);
		Uri row = resolver.insert(JuketekUris.alarmInfoUri, values);
		// An insert notifies with the new row's uri.
		assertEquals(row, changes.get(0));

		ContentValues read = new ContentValues();
		read.put("read", 1);
		assertEquals(1, resolver.update(row, read, null, null));
		Cursor cursor = resolver.query(JuketekUris.alarmInfoUri, null, "device_jid=?", new String[] {"dev1@example"}, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("read")));
		// dispose_type was not given on insert, so the row holds the table's default.
		assertEquals("UNDISPOSED", cursor.getString(cursor.getColumnIndex("dispose_type")));
		cursor.close();

		// An id one past the row matches nothing, so the delete removes 0 rows.
		assertEquals(0, resolver.delete(ContentUris.withAppendedId(JuketekUris.alarmInfoUri, ContentUris.parseId(row) + 1), null, null));
		assertEquals(1, resolver.delete(row, null, null));
		// Four notifications: insert, update, the delete that matched nothing and the one that
		// removed the row, so a delete notifies even when it removes nothing.
		assertEquals(4, changes.size());
		cursor = resolver.query(JuketekUris.alarmInfoUri, null, null, null, null);
		assertFalse(cursor.moveToFirst());
		cursor.close();

		try {
			// Inserting into a single-row uri is refused with IllegalArgumentException.
			resolver.insert(row, values);
			fail("insert into a row uri");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aVersion1DatabaseIsUpgradedToTheCurrentTables() {
		LinkusApplication.setCurrentUser(new User("13900000002", "olduser@example/app", "olduser"));
		// version 1: alarm_info up to column 4, device_info up to column 10, roster_items without avatar_url
		String[] names = TableSchema.getTableNames();
		String[][] columns = TableSchema.getTableColumns(), types = TableSchema.getTableColumnTypes();
		// How many leading columns of each TableSchema table to create, in table order: the first
		// table gets columns 0 to 4, the second 0 to 13.
		int[] kept = {5, 14, 11};
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("olduser", 0, null);
		for (int t = 0; t < names.length; t++) {
			StringBuilder create = new StringBuilder("CREATE TABLE " + names[t] + " (");
			for (int c = 0; c < kept[t]; c++) {
				// A comma goes before every column but the first.
				create.append(c == 0 ? "" : ",").append(columns[t][c]).append(' ').append(types[t][c]);
			}
			old.execSQL(create.append(')').toString());
		}
		// The version is stamped as 1 and the file closed, so the next open sees an old database.
		old.setVersion(1);
		old.close();
		// Closes DatabaseManager's handle so the next getDatabase opens the file again.
		DatabaseManager.getInstance().close();

		SQLiteDatabase upgraded = DatabaseManager.getInstance().getDatabase();
		assertEquals(4, upgraded.getVersion());
		// Column 14 of the second table is one past the 14 created; the query throws if the
		// upgrade did not add it, so no assertion is needed.
		Cursor roster = upgraded.query(names[1], new String[] {columns[1][14]}, null, null, null, null, null);
		roster.close();
		DatabaseManager.getInstance().close();
	}
}
