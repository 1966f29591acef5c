/*
 * Creates and opens the app's SQLite database. It holds one table of notification sets with a row
 * id, the set's notification id and sort order, an active flag, and six text columns, one for each
 * action slot. The column name constants are shared with the code that reads and writes these rows
 * through the content provider.
 */
package com.ixlavan.notificationlauncher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {

    private Context context;

    /**
     * Both are passed to SQLiteOpenHelper. Raising the version makes it call onUpgrade on an
     * existing database instead of onCreate.
     */
    private static final String DATABASE_NAME = "notification_launcher";
    private static final int DATABASE_VERSION = 1;

    public static final String NOTIFICATION_TABLE = "notification_table";
    /**
     * _id is the row key that Android cursor adapters expect. notification_id is a separate column
     * with no unique constraint, so two rows can share it.
     */
    public static final String KEY_ROWID = "_id";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_ORDER = "notification_order";
    public static final String ACTIVE = "active";
    /**
     * Each action column holds one slot as JSON text, or null when the slot is empty.
     */
    public static final String ACTION_ONE = "action_one";
    public static final String ACTION_TWO = "action_two";
    public static final String ACTION_THREE = "action_three";
    public static final String ACTION_FOUR = "action_four";
    public static final String ACTION_FIVE = "action_five";
    public static final String ACTION_SIX = "action_six";

    private static final String CREATE_ITEM_TABLE =
            "create table " + NOTIFICATION_TABLE + " ("
                    + KEY_ROWID + " integer primary key autoincrement, "
                    + NOTIFICATION_ID + " int, "
                    + NOTIFICATION_ORDER + " int, "
                    + ACTIVE + " int, "
                    + ACTION_ONE + " text, "
                    + ACTION_TWO + " text, "
                    + ACTION_THREE + " text, "
                    + ACTION_FOUR + " text, "
                    + ACTION_FIVE + " text, "
                    + ACTION_SIX + " text);";

    public DBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper runs this only when the database does not exist yet. Changes to
     * CREATE_ITEM_TABLE therefore never reach an existing database unless the version is raised.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_ITEM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No upgrade steps are defined yet.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
        }
    }

    private void seedQuickMessages(SQLiteDatabase mDb){
        mDb.execSQL("insert into item_table (item) values ('Visit Paris');");
        mDb.execSQL("insert into item_table (item) values ('Visit New York');");
        mDb.execSQL("insert into item_table (item) values ('Visit your sisters panties');");
        mDb.execSQL("insert into item_table (item) values ('Visit your mom');");
    }

    private void seedPreAlarmValues(SQLiteDatabase mDb){
        mDb.execSQL("insert into time_values_table (time_value, time_value_type) values ('900', '4');");
        mDb.execSQL("insert into time_values_table (time_value, time_value_type) values ('1800', '4');");
        mDb.execSQL("insert into time_values_table (time_value, time_value_type) values ('3600', '4');");
        mDb.execSQL("insert into time_values_table (time_value, time_value_type) values ('14400', '4');");
        mDb.execSQL("insert into time_values_table (time_value, time_value_type) values ('28800', '4');");
        mDb.execSQL("insert into time_values_table (time_value, time_value_type) values ('86400', '4');");
    }
}
