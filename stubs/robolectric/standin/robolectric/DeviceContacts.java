package standin.robolectric;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.DeletedContacts;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stands in for the device's contacts provider (com.android.contacts), which Robolectric lacks; the harness installs
 * it. A raw contact inserted gets the next id; its data rows (a name, numbers, a photo) are kept as inserted. The
 * phones view gives each number row with its contact's id, display name (the name row's, else its given name), sort
 * key (the phonetic name, else the display name in pinyin, as pinyin4j gives it) and the index's labels (the sort key's
 * first letter, else "#"). The contacts view gives a row per contact with its id, display name
 * and the time its data last changed; the deleted-contacts view gives the id and time of each contact whose rows were
 * all deleted. A query, an update or a delete takes the rows of its "column = ?" terms joined by "and"; a query orders
 * them by the first column of its sort order and gives the asked columns (all when none are asked). A change is told
 * to those who watch the contacts, as the device's provider tells it.
 */
public class DeviceContacts extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();
	/** The time each contact's data last changed, by its id. */
	private final Map<Long, Long> lastUpdated = new HashMap<Long, Long>();
	private final List<ContentValues> deleted = new ArrayList<ContentValues>();
	private long rawContacts;

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(RawContacts.CONTENT_URI)) {
			return ContentUris.withAppendedId(uri, ++rawContacts);
		}
		rows.add(new ContentValues(values));
		lastUpdated.put(values.getAsLong(Data.RAW_CONTACT_ID), System.currentTimeMillis());
		changed();
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		Set<String> columns = new LinkedHashSet<String>();
		List<ContentValues> view = uri.equals(Phone.CONTENT_URI) ? phones() : uri.equals(Contacts.CONTENT_URI) ? contacts()
				: uri.equals(DeletedContacts.CONTENT_URI) ? deleted : rows;
		for (ContentValues row : view) {
			if (matches(row, selection, args)) {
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
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int updated = 0;
		for (ContentValues row : rows) {
			if (matches(row, selection, args)) {
				row.putAll(values);
				lastUpdated.put(row.getAsLong(Data.RAW_CONTACT_ID), System.currentTimeMillis());
				updated++;
			}
		}
		changed();
		return updated;
	}

	/** The device's provider tells a change of any contact's data to the whole contacts database, its watchers included. */
	private void changed() {
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
	}

	/** The number rows, each with its contact's id, display name, sort key and lookup key. */
	private List<ContentValues> phones() {
		List<ContentValues> phones = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			if (!Phone.CONTENT_ITEM_TYPE.equals(row.get(Phone.MIMETYPE))) {
				continue;
			}
			ContentValues phone = new ContentValues(row);
			Long contact = row.getAsLong(Phone.RAW_CONTACT_ID);
			phone.put(Phone.CONTACT_ID, contact);
			phone.put(Phone.LOOKUP_KEY, "lookup" + contact);
			phone.put(Phone.PHOTO_ID, 0);
			ContentValues name = name(contact);
			if (name != null) {
				String shown = shown(name);
				phone.put(Phone.DISPLAY_NAME, shown);
				String phonetic = name.getAsString(StructuredName.PHONETIC_GIVEN_NAME);
				String key = phonetic != null ? phonetic : pinyin(shown);
				phone.put(Phone.SORT_KEY_PRIMARY, key);
				String first = key.isEmpty() ? "" : key.substring(0, 1).toUpperCase(Locale.ROOT);
				String label = first.matches("[A-Z]") ? first : "#";
				phone.put("phonebook_label", label);
				phone.put("phonebook_label_alt", label);
			}
			phones.add(phone);
		}
		return phones;
	}

	/** The name with each Chinese character as its (first) pinyin, in capitals without tone: 钱多多 is "QIAN DUO DUO". */
	private static String pinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder key = new StringBuilder();
		for (char each : name.toCharArray()) {
			try {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(each, format);
				key.append(readings == null || readings.length == 0 ? String.valueOf(each) : " " + readings[0] + " ");
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
		}
		return key.toString().trim().replaceAll(" +", " ");
	}

	/** A row per contact that has data: its id, display name and the time its data last changed. */
	private List<ContentValues> contacts() {
		List<ContentValues> contacts = new ArrayList<ContentValues>();
		for (Map.Entry<Long, Long> each : lastUpdated.entrySet()) {
			ContentValues contact = new ContentValues();
			contact.put(Contacts._ID, each.getKey());
			ContentValues name = name(each.getKey());
			contact.put(Contacts.DISPLAY_NAME, name == null ? null : shown(name));
			contact.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, each.getValue());
			contacts.add(contact);
		}
		return contacts;
	}

	/** The contact's name row, or null. */
	private ContentValues name(Long contact) {
		for (ContentValues name : rows) {
			if (StructuredName.CONTENT_ITEM_TYPE.equals(name.get(StructuredName.MIMETYPE))
					&& contact.equals(name.getAsLong(StructuredName.RAW_CONTACT_ID))) {
				return name;
			}
		}
		return null;
	}

	/** The name shown: the name row's display name, else its given name. */
	private static String shown(ContentValues name) {
		return name.containsKey(StructuredName.DISPLAY_NAME) ? name.getAsString(StructuredName.DISPLAY_NAME)
				: name.getAsString(StructuredName.GIVEN_NAME);
	}

	/** Whether the row holds the value of each "column = ?" term of the selection. */
	private static boolean matches(ContentValues row, String selection, String[] args) {
		String[] terms = selection == null ? new String[0] : selection.split("(?i) and ");
		for (int i = 0; i < terms.length; i++) {
			if (!args[i].equals(String.valueOf(row.get(terms[i].split("=")[0].trim())))) {
				return false;
			}
		}
		return true;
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
		int count = rows.size();
		Set<Long> touched = new LinkedHashSet<Long>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (matches(rows.get(i), selection, args)) {
				touched.add(rows.remove(i).getAsLong(Data.RAW_CONTACT_ID));
			}
		}
		Set<Long> left = new HashSet<Long>();
		for (ContentValues row : rows) {
			left.add(row.getAsLong(Data.RAW_CONTACT_ID));
		}
		for (Long contact : touched) {
			if (left.contains(contact)) {
				lastUpdated.put(contact, System.currentTimeMillis());
			} else { // its last row: the contact goes
				lastUpdated.remove(contact);
				ContentValues gone = new ContentValues();
				gone.put(DeletedContacts.CONTACT_ID, contact);
				gone.put(DeletedContacts.CONTACT_DELETED_TIMESTAMP, System.currentTimeMillis());
				deleted.add(gone);
			}
		}
		changed();
		return count - rows.size();
	}
}
