/*
 * Keeps the bound locks in a local SQLite table and turns each row back into a BluetoothLockBean.
 * The helper opens lock_bluetooth.db on demand, and each method opens and closes its own database
 * handle through try-with-resources.
 */
package com.fenlanor.bluetoothlock.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的蓝牙锁
 */
public class DbService_BluetooLock extends SQLiteOpenHelper {
    /**
     * Table name shared by the create statement and every query, so a rename only touches this
     * constant.
     */
    private static final String TABLE = "bluetooth_lock";

    public DbService_BluetooLock(Context context) {
        super(context, "lock_bluetooth.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every lock field is stored as TEXT, is_manager included; id is the autoincrement key,
        // and reads use it only for ordering.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lock_uid TEXT, lock_name TEXT, lock_alias TEXT,"
                + " lock_mac TEXT, lock_version TEXT, lock_admin_pwd TEXT, lock_key TEXT, aes_key_str TEXT, lock_nokey_pwd TEXT, is_manager TEXT)");
    }

    /**
     * The schema is at version 1 and this does nothing, so raising the version leaves the existing
     * table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every row oldest first (ascending id), or an empty list for an empty table; a column
     * missing from the table makes getColumnIndexOrThrow throw instead of yielding null.
     */
    public List<BluetoothLockBean> getBluetoothLockRequestList() {
        List<BluetoothLockBean> list = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                BluetoothLockBean bean = new BluetoothLockBean();
                bean.setLock_uid(cursor.getString(cursor.getColumnIndexOrThrow("lock_uid")));
                bean.setLock_name(cursor.getString(cursor.getColumnIndexOrThrow("lock_name")));
                bean.setLock_alias(cursor.getString(cursor.getColumnIndexOrThrow("lock_alias")));
                bean.setLock_mac(cursor.getString(cursor.getColumnIndexOrThrow("lock_mac")));
                bean.setLock_version(cursor.getString(cursor.getColumnIndexOrThrow("lock_version")));
                bean.setLock_admin_pwd(cursor.getString(cursor.getColumnIndexOrThrow("lock_admin_pwd")));
                bean.setLock_key(cursor.getString(cursor.getColumnIndexOrThrow("lock_key")));
                bean.setAes_key_str(cursor.getString(cursor.getColumnIndexOrThrow("aes_key_str")));
                bean.setLock_nokey_pwd(cursor.getString(cursor.getColumnIndexOrThrow("lock_nokey_pwd")));
                bean.setIs_manager(cursor.getString(cursor.getColumnIndexOrThrow("is_manager")));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * A null where clause removes every row but keeps the table itself.
     */
    public void deleteAllBluetoothLock() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(TABLE, null, null);
        }
    }
}
