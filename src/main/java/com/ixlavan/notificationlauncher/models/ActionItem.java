/*
 * Joins a stored slot with what is rebuilt on read: the slot number, plus the icon and launch
 * intent the notification uses.
 */
package com.ixlavan.notificationlauncher.models;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One action in a numbered slot (1 to 6): the stored fields of DBItem, plus the slot, the icon and
 * the launch intent, which are never stored; DBHelper rebuilds the last two on every read.
 */
public class ActionItem extends DBItem {

    /**
     * Slot number 1 to 6; the notification turns it into a view and a request code.
     */
    private int position;
    private Bitmap icon;
    private Intent launchIntent;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }
}
