package com.welvalix.work.deposit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's contacts app for a test: one contact, id 7, 赵刚 with one number. It answers the
 * picked contact's Uri (content://contacts/people/7) and the phone rows of that contact.
 */
public class Contacts extends ContentProvider {
    static final Uri PICKED = Uri.parse("content://contacts/people/7");

    static void install() {
        Robolectric.setupContentProvider(Contacts.class, "contacts");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("contacts".equals(uri.getAuthority()) && "7".equals(uri.getLastPathSegment())) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
            c.addRow(new Object[]{"7", "赵刚"});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
        if (uri.getPath().endsWith("/phones") && "contact_id=7".equals(selection)) c.addRow(new Object[]{"7", "13655556666"});
        return c;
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
