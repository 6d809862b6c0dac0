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

    public static LocalStorage getInstance() {
        synchronized (LocalStorage.class) {
            if (instance == null) {
                instance = new LocalStorage();
            }
        }
        return instance;
    }

    /**
     * Must run before the other methods, which use helper without a null check. Later calls keep
     * the first helper. The application context is used so no Activity is held.
     */
    public void init(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    /**
     * Returns purchases of the logged-in openid. Returns null when nobody is logged in, the openid
     * is empty or no row matches, and never an empty list.
     */
    public List<AccountInfo> getPurchases() {

        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult==null || TextUtils.isEmpty(loginResult.getOpenId())){
            return null;
        }

        List<AccountInfo> purchases = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.TABLE_NAME_PURCHASE, null, DatabaseHelper.FIELD_OPEN_IID + " LIKE ?", new String[]{loginResult.getOpenId()}, null, null, null);
        AccountInfo accountInfo;



        while (cursor.moveToNext()) {
            accountInfo = new AccountInfo();

            // Rows written before the mode column existed hold NULL there and are read as MODE_GP.
            int mode =  DatabaseHelper.MODE_GP;
            int index = cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_MODE);

            if (!cursor.isNull(index)) {
                mode = cursor.getInt(index);
            }

            accountInfo.setStatus(mode);
            accountInfo.setNickname(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_OPEN_IID)));

            accountInfo.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_ORDERID)));
            if (mode == DatabaseHelper.MODE_GP) {
                accountInfo.setToken(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_GP_DATA_SIGNATURE)));
                accountInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_GP_PURCHASE_DATA)));
            } else if (mode == DatabaseHelper.MODE_OS) {
                accountInfo.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_OS_PURCHASE_ID)));
                accountInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_OS_ORDER_ID)));
            }
            // Each loaded purchase starts unverified.
            accountInfo.setVerified(false);
            if (purchases == null) {
                purchases = new ArrayList<>();
            }
            purchases.add(accountInfo);
        }
        cursor.close();
        return purchases;
    }

    /**
     * Deletes every row with a matching orderid.
     */
    public void deletePurchase(String orderid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DatabaseHelper.TABLE_NAME_PURCHASE, DatabaseHelper.FIELD_ORDERID + " LIKE ?", new String[]{
                orderid
        });
    }

    /**
     * Events are keyed only by their time text, so all events with the same event_time are removed
     * together.
     */
    public void deleteEvent(String moment) {
        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete(DatabaseHelper.TABLE_NAME_EVENTS, DatabaseHelper.FIELD_EVENT_TIME + " = ?", new String[]{
                moment
        });
    }

    /**
     * Returns null, not an empty list, when no events are stored.
     */
    public List<ChannelKey> getEvents() {
        List<ChannelKey> channelKeys = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.TABLE_NAME_EVENTS, null, null, null, null, null, null);
        ChannelKey channelKey;

        while (cursor.moveToNext()) {
            String moment = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_EVENT_TIME));
            String data = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_BODY));
            String extra = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.FIELD_EXTRA));
            channelKey = new ChannelKey(data, extra, moment);

            if (channelKeys == null) {
                channelKeys = new ArrayList<>();
            }
            channelKeys.add(channelKey);
        }
        cursor.close();

        return channelKeys;
    }

    /**
     * The mode-specific columns are filled only for MODE_GP or MODE_OS. Each call adds a new row,
     * even for an orderid already saved.
     */
    public void savePurchase(AccountInfo accountInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (accountInfo.getStatus() == DatabaseHelper.MODE_GP) {
            values.put(DatabaseHelper.FIELD_GP_PURCHASE_DATA, accountInfo.getUserId());
            values.put(DatabaseHelper.FIELD_GP_DATA_SIGNATURE, accountInfo.getToken());
        } else if (accountInfo.getStatus() == DatabaseHelper.MODE_OS) {
            values.put(DatabaseHelper.FIELD_OS_PURCHASE_ID, accountInfo.getPhone());
            values.put(DatabaseHelper.FIELD_OS_ORDER_ID, accountInfo.getEmail());
        }
        values.put(DatabaseHelper.FIELD_OPEN_IID, accountInfo.getNickname());
        values.put(DatabaseHelper.FIELD_MODE, accountInfo.getStatus());
        values.put(DatabaseHelper.FIELD_ORDERID, accountInfo.getAvatar());
        db.insert(DatabaseHelper.TABLE_NAME_PURCHASE, null, values);
    }

    /**
     * label is stored as event_time, the value deleteEvent later matches on.
     */
    public void saveEvent(ChannelKey channelKey) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.FIELD_BODY, channelKey.key);
        values.put(DatabaseHelper.FIELD_EVENT_TIME, channelKey.label);
        values.put(DatabaseHelper.FIELD_EXTRA, channelKey.value);
        db.insert(DatabaseHelper.TABLE_NAME_EVENTS, null, values);
    }

    public void close2() {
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
