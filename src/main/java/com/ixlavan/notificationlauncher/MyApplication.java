/*
 * Holds process-wide state: the application instance for code that has no context, the picker's
 * shared app list, and the next free notification id.
 */
package com.ixlavan.notificationlauncher;

import android.app.Application;
import android.database.Cursor;

import com.ixlavan.notificationlauncher.data.DBAdapter;
import com.ixlavan.notificationlauncher.data.DBProvider;
import com.ixlavan.notificationlauncher.models.InstalledApp;

import java.util.ArrayList;

public class MyApplication extends Application {

    private static MyApplication app;

    /**
     * The launchable apps as the app picker last listed them. CreateNotification reads the
     * picked one by its index here.
     */
    public static ArrayList<InstalledApp> installedApps = new ArrayList<InstalledApp>();

    public static MyApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any screen runs, so DBHelper finds the application when it loads.
        app = this;
    }

    /**
     * The notification id for a new set: one above the highest saved id, so it never matches a
     * saved row.
     */
    public int getCount() {
        // MAX over the id column, read through the content provider, gives at most one row.
        Cursor cursor = getContentResolver().query(DBProvider.NOTIFICATION_CONTENT_URI,
                new String[]{"MAX(" + DBAdapter.NOTIFICATION_ID + ")"}, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        // Saved ids 1 and 3 give MAX 3 and a new id of 4; gaps below the highest id are never
        // reused.
        return count + 1;
    }
}
