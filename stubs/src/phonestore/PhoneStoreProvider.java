// Stand-in for the phone's message and contact stores, over in-memory SQLite. Registered under
// the authority "sms": content://sms/inbox holds type 1, content://sms/sent type 2, content://sms
// all, and content://sms/<id> deletes one. Under "com.android.contacts": inserted rows hold
// display_name and number, and phone_lookup/<number> answers that number's display_name.
package phonestore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PhoneStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
				+ " body TEXT, date INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE contacts (display_name TEXT, number TEXT)");
		return true;
	}

	private static boolean isSms(Uri uri) {
		return "sms".equals(uri.getAuthority());
	}

	/** The type that a folder's path names, or null for all messages. */
	private static String type(Uri uri) {
		String folder = uri.getLastPathSegment();
		return "inbox".equals(folder) ? "1" : "sent".equals(folder) ? "2" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!isSms(uri)) {
			return db.query("contacts", projection, "number = ?",
					new String[] { uri.getLastPathSegment() }, null, null, null);
		}
		String type = type(uri);
		// Selection, arguments and sort order are ignored here, unlike the real message store, and
		// rows always come newest first.
		return db.query("sms", projection, type == null ? null : "type = ?",
				type == null ? null : new String[] { type }, null, null, "date DESC");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String type = type(uri);
		if (isSms(uri) && type != null) {
			values.put("type", type);
		}
		return ContentUris.withAppendedId(uri, db.insert(isSms(uri) ? "sms" : "contacts", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only the ID in the path counts; the selection is ignored, unlike the real store.
		return db.delete("sms", "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
