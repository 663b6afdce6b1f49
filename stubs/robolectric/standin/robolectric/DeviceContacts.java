package standin.robolectric;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the device's contacts provider (com.android.contacts), which Robolectric lacks; the harness installs
 * it. It keeps the rows that the phone's contacts app inserts, one a number. A query takes the rows of its one
 * "column = ?" selection, ordered by the first column of its sort order, with the asked columns (all when none are
 * asked).
 */
public class DeviceContacts extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String column = selection == null ? null : selection.split("=")[0].trim();
		List<ContentValues> found = new ArrayList<ContentValues>();
		Set<String> columns = new LinkedHashSet<String>();
		for (ContentValues row : rows) {
			if (column == null || String.valueOf(row.get(column)).equals(args[0])) {
				found.add(row);
				columns.addAll(row.keySet());
			}
		}
		if (sortOrder != null) {
			final String order = sortOrder.trim().split("\\s+")[0];
			Collections.sort(found, new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					return String.valueOf(a.get(order)).compareToIgnoreCase(String.valueOf(b.get(order)));
				}
			});
		}
		String[] names = projection == null ? columns.toArray(new String[columns.size()]) : projection;
		MatrixCursor cursor = new MatrixCursor(names);
		for (ContentValues row : found) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = row.get(names[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
