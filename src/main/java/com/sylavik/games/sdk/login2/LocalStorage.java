/*
 * Keeps purchases and events in the DatabaseHelper database so they survive restarts and can be
 * deleted once handled. One shared instance is used, and init must run before any other method,
 * since each one goes through helper. Purchases are read back only for the account LoginManager2
 * currently holds, while events are all read back and are deleted by their event time. Both read
 * methods return null, not an empty list, when nothing is found.
 */
package com.sylavik.games.sdk.login2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylavik.games.sdk.data.AccountInfo;
import com.sylavik.games.sdk.data.ChannelKey;
import com.sylavik.games.sdk.bean.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 本地缓存类
 */
public class LocalStorage {
    public static LocalStorage instance;
    public DatabaseHelper helper;

    /**
     * Lazily creates the single instance; the class lock keeps two threads from creating two.
     */
    public static LocalStorage getInstance() {
        synchronized (LocalStorage.class) {
            if (instance == null) {
                instance = new LocalStorage();
            }
        }
        return instance;
    }

    /**
     * Uses the application context, which lives as long as the process; later calls keep the first
     * helper.
     */
    public void init(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    public List<AccountInfo> getPurchases() {

        // With no account or an empty open id this returns null without touching the database.
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult==null || TextUtils.isEmpty(loginResult.getOpenId())){
            return null;
        }

        List<AccountInfo> purchases = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // LIKE with the open id as its pattern ignores ASCII case and treats % or _ in the id as
        // wildcards.
        Cursor cursor = db.query(DatabaseHelper.TABLE_NAME_PURCHASE, null, DatabaseHelper.FIELD_OPEN_ID + " LIKE ?", new String[]{loginResult.getOpenId()}, null, null, null);
        AccountInfo purchase;



        while (cursor.moveToNext()) {
            purchase = new AccountInfo();

            // Rows from before version 2 have a null mode and are read as MODE_GP.
            int mode =  DatabaseHelper.MODE_GP;
            int index = cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_MODE);

            if (!cursor.isNull(index)) {
                mode = cursor.getInt(index);
            }

            purchase.setMode(mode);
            purchase.setOpenId(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_OPEN_ID)));

            purchase.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_ORDERID)));
            // Only the columns of the row's own mode are read, so the other mode's fields stay
            // unset; a row of any other mode gets neither set.
            if (mode == DatabaseHelper.MODE_GP) {
                purchase.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_GP_DATA_SIGNATURE)));
                purchase.setPurchaseData(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_GP_PURCHASE_DATA)));
            } else if (mode == DatabaseHelper.MODE_OS) {
                purchase.setPurchaseId(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_OS_PURCHASE_ID)));
                purchase.setOsOrderId(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_OS_ORDER_ID)));
            }
            // Every row loaded here starts unverified.
            purchase.setVerified(false);
            // The list is created on the first row, so a query that finds no rows returns null.
            if (purchases == null) {
                purchases = new ArrayList<>();
            }
            purchases.add(purchase);
        }
        cursor.close();
        return purchases;
    }

    public void deletePurchase(String orderid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row whose order id matches, so a purchase saved twice is removed in one
        // call.
        db.delete(DatabaseHelper.TABLE_NAME_PURCHASE, DatabaseHelper.FIELD_ORDERID + " LIKE ?", new String[]{
                orderid
        });
    }

    public void deleteEvent(String eventTime) {
        SQLiteDatabase db = helper.getWritableDatabase();

        // Exact match: all events that share this time are deleted together.
        db.delete(DatabaseHelper.TABLE_NAME_EVENTS, DatabaseHelper.FIELD_EVENT_TIME + " = ?", new String[]{
                eventTime
        });
    }

    public List<ChannelKey> getEvents() {
        List<ChannelKey> events = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // No filter or ordering clause, so rows come back in the order SQLite gives them.
        Cursor cursor = db.query(DatabaseHelper.TABLE_NAME_EVENTS, null, null, null, null, null, null);
        ChannelKey event;

        while (cursor.moveToNext()) {
            String eventTime = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_EVENT_TIME));
            String body = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_BODY));
            String extra = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_EXTRA));
            event = new ChannelKey(body, extra, eventTime);

            if (events == null) {
                events = new ArrayList<>();
            }
            events.add(event);
        }
        cursor.close();

        return events;
    }

    public void savePurchase(AccountInfo purchase) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // For a mode other than MODE_GP or MODE_OS, only open id, mode and order id are stored.
        if (purchase.getMode() == DatabaseHelper.MODE_GP) {
            values.put(DatabaseHelper.FIELD_GP_PURCHASE_DATA, purchase.getPurchaseData());
            values.put(DatabaseHelper.FIELD_GP_DATA_SIGNATURE, purchase.getSignature());
        } else if (purchase.getMode() == DatabaseHelper.MODE_OS) {
            values.put(DatabaseHelper.FIELD_OS_PURCHASE_ID, purchase.getPurchaseId());
            values.put(DatabaseHelper.FIELD_OS_ORDER_ID, purchase.getOsOrderId());
        }
        values.put(DatabaseHelper.FIELD_OPEN_ID, purchase.getOpenId());
        values.put(DatabaseHelper.FIELD_MODE, purchase.getMode());
        values.put(DatabaseHelper.FIELD_ORDERID, purchase.getOrderId());
        // insert never checks for an existing row, so saving the same order twice gives two rows.
        db.insert(DatabaseHelper.TABLE_NAME_PURCHASE, null, values);
    }

    /**
     * eventTime is stored as event_time, the value deleteEvent later matches on.
     */
    public void saveEvent(ChannelKey event) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.FIELD_BODY, event.body);
        values.put(DatabaseHelper.FIELD_EVENT_TIME, event.eventTime);
        values.put(DatabaseHelper.FIELD_EXTRA, event.extra);
        db.insert(DatabaseHelper.TABLE_NAME_EVENTS, null, values);
    }

    /**
     * Each getter opens the database if it is closed, so this may open it only to close it; a
     * later call through helper reopens it.
     */
    public void close() {
        if (helper == null) {
            return;
        }
        if (helper.getReadableDatabase() != null) {
            helper.getReadableDatabase().close();
        }
        if (helper.getWritableDatabase() != null) {
            helper.getWritableDatabase().close();
        }
    }
}
