/*
 * Creates the SQLite database behind LocalStorage, with one table of pending purchases and one of
 * queued events. A purchase row carries either the gp purchase data and signature or the os
 * purchase and order ids, and the mode column says which. An event row holds a body, extra text
 * and an event time.
 */
package com.sylavik.games.sdk.login2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Values of the mode column; LocalStorage reads a null mode as MODE_GP.
     */
    static final int MODE_GP = 6;
    static final int MODE_OS = 7;
    /**
     * Name as stored on devices; changing it would leave existing rows behind in the old table.
     */
    static final String TABLE_NAME_PURCHASE = "purcharse";
    static final String FIELD_OPEN_ID = "openid";
    static final String FIELD_ORDERID = "orderid";
    /**
     * pay status:default is GP
     */
    static final String FIELD_MODE = "mode";
    static final String FIELD_OS_ORDER_ID = "os_orderId";
    static final String FIELD_OS_PURCHASE_ID = "os_purchaseId";
    static final String FIELD_GP_PURCHASE_DATA = "gp_purchase_data";
    static final String FIELD_GP_DATA_SIGNATURE = "gp_data_signature";
    static final String TABLE_NAME_EVENTS = "events";
    static final String FIELD_BODY = "body";
    static final String FIELD_EXTRA = "extra";
    static final String FIELD_EVENT_TIME = "event_time";
    public static final String DATABASE_NAME = "Ujoygames.db";
    public static final int DATABASE_VERSION = 2;


    /**
     * getWritableDatabase runs onCreate or onUpgrade as the stored version needs; calling onCreate
     * again afterwards is harmless because both statements use if not exists.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.close();
        db = getWritableDatabase();
        onCreate(db);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("create table if not exists ");
        builder.append(TABLE_NAME_PURCHASE).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append(FIELD_GP_PURCHASE_DATA).append(" text,")
                .append(FIELD_GP_DATA_SIGNATURE).append(" text,").append(FIELD_MODE).append(" INTEGER,")
                .append(FIELD_OS_PURCHASE_ID).append(" text,").append(FIELD_OPEN_ID).append(" text,")
                .append(FIELD_OS_ORDER_ID).append(" text,").append(FIELD_ORDERID).append(" text")
                .append(")");

        db.execSQL(builder.toString());

        builder.setLength(0);
        builder.append("create table if not exists ");
        builder.append(TABLE_NAME_EVENTS).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append(FIELD_BODY).append(" text,").append(FIELD_EXTRA).append(" text,")
                .append(FIELD_EVENT_TIME).append(" text").append(")");

        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 adds three purchase columns, and ALTER TABLE fails if a column already exists,
        // so this path only suits databases created before them.
        if (newVersion != oldVersion) {
            if (newVersion == 2) {
                //新添加字段
                db.execSQL("ALTER TABLE " + TABLE_NAME_PURCHASE + " ADD COLUMN " + FIELD_MODE + " INTEGER");
                //新添加字段
                db.execSQL("ALTER TABLE " + TABLE_NAME_PURCHASE + " ADD COLUMN " + FIELD_OS_ORDER_ID + " text");
                //新添加字段
                db.execSQL("ALTER TABLE " + TABLE_NAME_PURCHASE + " ADD COLUMN " + FIELD_OS_PURCHASE_ID + " text");
            }
            // Every version change empties the events table, while purchase rows survive because
            // onCreate skips the purchase table that already exists.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENTS);
            onCreate(db);
        }
    }
}
