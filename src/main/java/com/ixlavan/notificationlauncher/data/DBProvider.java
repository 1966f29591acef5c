/*
 * Turns content-resolver calls into SQLite calls on DBAdapter's notification table. Every method
 * works on that table whatever URI it is given; only insert uses the URI, appending the new row id
 * to it.
 */
package com.ixlavan.notificationlauncher.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider over DBAdapter's notification table. It serves the one table under
 * NOTIFICATION_CONTENT_URI and passes selections straight to SQLite.
 */
public class DBProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ixlavan.notificationlauncher.provider";
    public static final Uri NOTIFICATION_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + DBAdapter.NOTIFICATION_TABLE);

    private DBAdapter dbAdapter;

    @Override
    public boolean onCreate() {
        dbAdapter = new DBAdapter(getContext());
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbAdapter.getReadableDatabase().query(DBAdapter.NOTIFICATION_TABLE, projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = dbAdapter.getWritableDatabase().insert(DBAdapter.NOTIFICATION_TABLE, null, values);
        // Example: row id 7 on NOTIFICATION_CONTENT_URI gives that URI with /7 appended.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection updates every row of the table.
        return dbAdapter.getWritableDatabase().update(DBAdapter.NOTIFICATION_TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection deletes every row.
        return dbAdapter.getWritableDatabase().delete(DBAdapter.NOTIFICATION_TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
