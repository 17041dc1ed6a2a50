package com.pelmetro.smsassistant;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's contacts provider as a test fills it: phone rows by contact id, and name lookups by
 * number (formatting and a leading 1 aside).
 */
public class TestContacts extends ContentProvider {
	static final List<String[]> rows = new ArrayList<String[]>();
	static final List<Cursor> cursors = new ArrayList<Cursor>();

	/** Registers the provider, holding contacts added by add(id, name, number). */
	static void register() {
		rows.clear();
		cursors.clear();
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	static void add(long id, String name, String number) {
		rows.add(new String[] { String.valueOf(id), name, number });
	}

	/** Whether every cursor that the provider has handed out is closed. */
	static boolean allClosed() {
		for (Cursor cursor : cursors) {
			if (!cursor.isClosed()) {
				return false;
			}
		}
		return true;
	}

	static String digits(String number) {
		String d = number.replaceAll("[^0-9]", "");
		return d.startsWith("1") ? d.substring(1) : d;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		cursors.add(cursor);
		boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
		for (String[] row : rows) {
			if (lookup ? digits(row[2]).equals(digits(uri.getLastPathSegment())) : row[0].equals(args[0])) {
				cursor.addRow(new Object[] { lookup ? row[1] : row[2] });
			}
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
	public Uri insert(Uri uri, ContentValues values) {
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
