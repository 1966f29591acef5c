/*
 * Read-side model of one saved set, as DBHelper hands it to the main list, the edit screen and the
 * poster.
 */
package com.ixlavan.notificationlauncher.models;

import java.util.ArrayList;

/**
 * One saved set: its notification id, whether it is posted, and its filled slots in slot order.
 */
public class NotificationItem {

    private int notificationId;
    private boolean active;
    /**
     * The list is kept as given, not copied, so changes made through getActionItems reach this
     * object.
     */
    private ArrayList<ActionItem> actionItems;

    public NotificationItem(int notificationId, boolean active, ArrayList<ActionItem> actionItems) {
        this.notificationId = notificationId;
        this.active = active;
        this.actionItems = actionItems;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ArrayList<ActionItem> getActionItems() {
        return actionItems;
    }
}
