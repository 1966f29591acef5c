/*
 * Rebuilds and posts one ongoing, minimum-priority notification for each active saved set, under
 * the set's id, so posting again replaces the earlier one. Each filled slot becomes an image in
 * the custom layout, and a tap on it starts the slot's stored launch intent. The post methods are
 * static and take the context from MyApplication; the single instance is needed only for
 * cancelling.
 */
package com.ixlavan.notificationlauncher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;

/**
 * Posts and cancels the ongoing notifications of the saved sets, one per set under its
 * notification id.
 */
public class LauncherManager {

    private static LauncherManager ourInstance = new LauncherManager();

    /**
     * Slots 1 to 6 map to these views of custom_notificaiton.
     */
    static final int[] SLOT_VIEWS = {
            R.id.image, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6};

    public static LauncherManager getInstance() {
        return ourInstance;
    }

    private LauncherManager() {
    }

    /**
     * Posts every active saved set again, so each shows its stored slots.
     */
    public static void postAllActiveNotifications() {
        // Inactive sets are skipped, but this loop does not cancel them.
        for (NotificationItem notificationItem : DBHelper.getInstance().getNotificationItems()) {
            if (notificationItem.getActive()) {
                postNotification(notificationItem);
            }
        }
    }

    public void cancelNotification(int notificationId) {
        getNotificationManager().cancel(notificationId);
    }

    /**
     * Built as CreateNotification.postNotification builds one, from the stored slots.
     */
    private static void postNotification(NotificationItem notificationItem) {
        Context context = MyApplication.getApp();
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.custom_notificaiton);
        for (ActionItem actionItem : notificationItem.getActionItems()) {
            // Positions must be 1 to 6: position 1 maps to index 0, which is R.id.image, and any
            // other value throws. Slots missing from the list get no image or click handler.
            int viewId = SLOT_VIEWS[actionItem.getPosition() - 1];
            // Each slot of each set gets its own request code, so intents that differ only in
            // extras (the email slots) keep their own PendingIntent.
            int requestCode = notificationItem.getNotificationId() * SLOT_VIEWS.length + actionItem.getPosition();
            rv.setImageViewBitmap(viewId, actionItem.getIcon());
            rv.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, requestCode,
                    actionItem.getLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        builder.setContent(rv);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Every set uses request code 0 for this same intent, so tapping the body of any set opens
        // the main screen.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Calling notify with an id that is already showing replaces that notification in place.
        getNotificationManager().notify(notificationItem.getNotificationId(), builder.build());
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) MyApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
