/*
 * Asks the package manager for launcher activities and refills the shared
 * MyApplication.installedApps list with one entry per activity. It shows that list and, on a tap,
 * returns the tapped index with the slot number it was started with. The index only means
 * something against that same shared list, so the caller must read it before anything refills the
 * list.
 */
package com.ixlavan.notificationlauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavan.notificationlauncher.models.InstalledApp;

/**
 * App picker: lists the launchable apps and hands back the slot it was given ("position") and
 * the index of the tapped app in MyApplication.installedApps ("selection").
 */
public class InstalledApplications extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_applications);
        getSupportActionBar().setTitle("Select app");

        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Cleared first so the list holds only this query's results, and a returned index matches
        // the row order shown.
        MyApplication.installedApps.clear();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(launcherIntent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            try {
                MyApplication.installedApps.add(new InstalledApp(packageName,
                        resolveInfo.loadLabel(packageManager).toString(),
                        packageManager.getApplicationIcon(packageName),
                        packageManager.getLaunchIntentForPackage(packageName)));
            } catch (PackageManager.NameNotFoundException e) {
                // The app is skipped and gets no row, so later indices stay in step with the list.
                e.printStackTrace();
            }
        }

        ListView appList = (ListView) findViewById(R.id.appList);
        // The adapter is backed by the shared list itself, so row i on screen is element i there.
        appList.setAdapter(new ArrayAdapter<InstalledApp>(this, R.layout.installed_app_row, MyApplication.installedApps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, but the icon and label are set every time, so no stale
                // content shows.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.installed_app_row, parent, false);
                ((ImageView) row.findViewById(R.id.appIcon)).setImageDrawable(getItem(position).getAppIcon());
                ((TextView) row.findViewById(R.id.appLabel)).setText(getItem(position).getAppLabel());
                return row;
            }
        });
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent result = new Intent();
                // Passed back unchanged so the caller knows which slot to fill; with no extra it
                // is 0.
                result.putExtra("position", getIntent().getIntExtra("position", 0));
                result.putExtra("selection", i);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
