/*
 * Holds one launchable app, built from a package-manager query and shown as a row in the picker;
 * fields are set once in the constructor.
 */
package com.ixlavan.notificationlauncher.models;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A launchable app as the app picker lists it.
 */
public class InstalledApp {

    private String packageName;
    private String appLabel;
    private Drawable appIcon;
    /**
     * The package manager's launch intent for the package, as the picker found it.
     */
    private Intent launchIntent;

    public InstalledApp(String packageName, String appLabel, Drawable appIcon, Intent launchIntent) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.appIcon = appIcon;
        this.launchIntent = launchIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }
}
