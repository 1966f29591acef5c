/*
 * Shows each saved notification set as a list row with six icon slots and an on/off switch, and
 * turns taps on a row into a state change or an edit screen. The adapter hands items to ViewHolder
 * by position. Each ViewHolder keeps the NotificationItem it was last bound to, so a click acts on
 * whatever item the reused row shows now. Toggling the switch writes the new active flag through
 * the content provider and then posts or cancels the notification. Tapping elsewhere on the row
 * opens EditNotification for that set.
 */
package com.ixlavan.notificationlauncher.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.ixlavan.notificationlauncher.EditNotification;
import com.ixlavan.notificationlauncher.LauncherManager;
import com.ixlavan.notificationlauncher.R;
import com.ixlavan.notificationlauncher.data.DBAdapter;
import com.ixlavan.notificationlauncher.data.DBProvider;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    Context context;
    /**
     * The constructor stores the caller's list itself and every bind reads it by position, so a
     * caller that changes it must notify the adapter before the next layout.
     */
    public ArrayList<NotificationItem> items;

    public RecyclerAdapter(Context context, ArrayList<NotificationItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * A row holder that RecyclerView reuses across items. bindNotificationItem overwrites each
     * shown slot and the switch on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageOne;
        private ImageView imageTwo;
        private ImageView imageThree;
        private ImageView imageFour;
        private ImageView imageFive;
        private ImageView imageSix;
        private Switch activeSwitch;


        ArrayList<ActionItem> actionItems;

        private NotificationItem notificationItem;

        public ViewHolder(View v) {
            super(v);
            imageOne    = (ImageView) v.findViewById(R.id.image1);
            imageTwo    = (ImageView) v.findViewById(R.id.image2);
            imageThree  = (ImageView) v.findViewById(R.id.image3);
            imageFour   = (ImageView) v.findViewById(R.id.image4);
            imageFive   = (ImageView) v.findViewById(R.id.image5);
            imageSix    = (ImageView) v.findViewById(R.id.image6);
            activeSwitch = (Switch) v.findViewById(R.id.activeSwitch);
            // The row and the switch both report to onClick, which tells them apart by view id.
            v.setOnClickListener(this);
            activeSwitch.setOnClickListener(this);
        }

        /**
         * Fills the slots in list order, not by each ActionItem's stored position. A set whose
         * filled slots are one and three gets their icons in image1 and image2, and image3 to
         * image6 show the placeholder.
         */
        public void bindNotificationItem(NotificationItem notificationItem) {
            this.notificationItem = notificationItem;
            actionItems = notificationItem.getActionItems();

            // The else branches matter because rows are reused: without the placeholder a slot
            // would keep the icon of the item shown before. Action items past the sixth are not
            // displayed.
            if (actionItems.size() > 0) {
                imageOne.setImageBitmap(actionItems.get(0).getIcon());
            } else {
                imageOne.setImageResource(R.drawable.ic_placeholder);
            }

            if (actionItems.size() > 1) {
                imageTwo.setImageBitmap(actionItems.get(1).getIcon());
            } else {
                imageTwo.setImageResource(R.drawable.ic_placeholder);
            }

            if (actionItems.size() > 2) {
                imageThree.setImageBitmap(actionItems.get(2).getIcon());
            } else {
                imageThree.setImageResource(R.drawable.ic_placeholder);
            }

            if (actionItems.size() > 3) {
                imageFour.setImageBitmap(actionItems.get(3).getIcon());
            } else {
                imageFour.setImageResource(R.drawable.ic_placeholder);
            }

            if (actionItems.size() > 4) {
                imageFive.setImageBitmap(actionItems.get(4).getIcon());
            } else {
                imageFive.setImageResource(R.drawable.ic_placeholder);
            }

            if (actionItems.size() > 5) {
                imageSix.setImageBitmap(actionItems.get(5).getIcon());
            } else {
                imageSix.setImageResource(R.drawable.ic_placeholder);
            }

            // Set in both branches so a reused switch does not keep the previous item's state.
            if (notificationItem.getActive()) {
                activeSwitch.setChecked(true);
            } else {
                activeSwitch.setChecked(false);
            }

        }

        @Override
        public void onClick(View v) {
            // A Switch flips its own checked state when clicked, so flipping the model here keeps
            // the two in step.
            if (v.getId() == R.id.activeSwitch) {
                notificationItem.setActive(!notificationItem.getActive());
                ContentValues values = new ContentValues();
                // getNotificationItems counts only a stored integer 1 as active.
                values.put(DBAdapter.ACTIVE, notificationItem.getActive());

                // The selection matches on notification_id, not the row id, so every row with that
                // id is updated.
                v.getContext().getContentResolver().update(
                        DBProvider.NOTIFICATION_CONTENT_URI,
                        values,
                        DBAdapter.NOTIFICATION_ID + "=" + notificationItem.getNotificationId(),
                        null);

                // The flag is stored first. Turning on reposts every active set; turning off
                // cancels only this set's notification id.
                if (notificationItem.getActive()) {
                    LauncherManager.postAllActiveNotifications();
                } else {
                    LauncherManager.getInstance().cancelNotification(notificationItem.getNotificationId());
                }

            } else {
                // Any click not from the switch comes from the row view. The edit screen receives
                // the notification id as its key.
                Intent intent = new Intent(v.getContext(), EditNotification.class);
                intent.putExtra(DBAdapter.NOTIFICATION_ID, notificationItem.getNotificationId());
                v.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_list_row, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
        NotificationItem notificationItem = items.get(position);
        holder.bindNotificationItem(notificationItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
