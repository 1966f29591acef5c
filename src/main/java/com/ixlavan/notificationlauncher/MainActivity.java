/*
 * Shows the saved sets in a recycler list and starts the create screen from the floating button.
 * The list object handed to the adapter lasts as long as the activity and is refilled in place in
 * onResume. That runs after onCreate and after every return from another screen.
 */
package com.ixlavan.notificationlauncher;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlavan.notificationlauncher.adapters.RecyclerAdapter;
import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.NotificationItem;

import java.util.ArrayList;

/**
 * Lists the saved notifications, one row each, and opens CreateNotification from its button.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list, so it must be cleared and refilled rather than replaced.
     */
    private ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();
    private RecyclerAdapter recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new RecyclerAdapter(this, notificationItems);
        recyclerView.setAdapter(recyclerAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CreateNotification.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so a save or an edit shows at once.
        notificationItems.clear();
        notificationItems.addAll(DBHelper.getInstance().getNotificationItems());
        // The adapter has to be told, because changing the list alone does not redraw the rows.
        recyclerAdapter.notifyDataSetChanged();
    }
}
