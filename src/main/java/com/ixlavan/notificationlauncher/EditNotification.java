/*
 * Opens the create screen on one saved set. It fills the inherited slot map and the slot images
 * from the stored slots, and on save it writes the map back under the same id and reposts every
 * active set.
 */
package com.ixlavan.notificationlauncher;

import android.os.Bundle;

import com.ixlavan.notificationlauncher.data.DBAdapter;
import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;

/**
 * The create screen opened on a saved set (extra notification_id): it shows the set's slots, and
 * save writes the slots back under the same id and reposts.
 */
public class EditNotification extends CreateNotification {

    private int notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Edit Notification");

        // Without the extra the id is 0, so no set matches and the screen opens with empty slots.
        notificationId = getIntent().getIntExtra(DBAdapter.NOTIFICATION_ID, 0);
        for (NotificationItem notificationItem : DBHelper.getInstance().getNotificationItems()) {
            if (notificationItem.getNotificationId() == notificationId) {
                for (ActionItem actionItem : notificationItem.getActionItems()) {
                    // Keyed by slot number, as the create screen keeps its map, so save writes
                    // each slot back to its own position.
                    actionItems.put(actionItem.getPosition(), actionItem);
                    setActionItemDrawable(actionItem);
                }
            }
        }
    }

    @Override
    protected void saveNotification() {
        // The update must come first, since the repost reads the sets back from the database.
        DBHelper.updateNotification(actionItems, notificationId);
        LauncherManager.postAllActiveNotifications();
        finish();
    }
}
