/*
 * Queues requests that could not be sent without network in a local SQLite table so they can be
 * replayed later. saveNoNetRequest writes a row and stores the generated id back on the request,
 * and getNoNetRequestList returns the queue oldest first with ids filled in. updateNoNetRequest
 * and deleteNoNetRequest find rows only by that id, so they work only on requests that came from
 * one of those two methods.
 */
package com.fenlanor.bluetoothlock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlanor.bluetoothlock.model.NoNetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 无网络时未发出的请求，存本地库，网络恢复后再发
 */
public class DbService_NoNet extends SQLiteOpenHelper {
    private static final String TABLE = "nonet_request";

    public DbService_NoNet(Context context) {
        super(context, "lock_nonet.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // head and map are single TEXT columns, so callers must turn them into strings before
        // saving.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, head TEXT, map TEXT, url TEXT, requesttype TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<NoNetRequest> getNoNetRequestList() {
        List<NoNetRequest> list = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                NoNetRequest request = new NoNetRequest();
                request.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                request.setHead(cursor.getString(cursor.getColumnIndexOrThrow("head")));
                request.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
                request.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                request.setRequesttype(cursor.getString(cursor.getColumnIndexOrThrow("requesttype")));
                list.add(request);
            }
        }
        return list;
    }

    public void saveNoNetRequest(NoNetRequest request) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // SQLiteDatabase.insert returns -1 when the insert fails, and that value is then
            // stored as the id, which matches no row in later updates or deletes.
            request.setId(db.insert(TABLE, null, toValues(request)));
        }
    }

    public void updateNoNetRequest(NoNetRequest request) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(TABLE, toValues(request), "id = ?", new String[]{String.valueOf(request.getId())});
        }
    }

    public void deleteNoNetRequest(NoNetRequest request) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(request.getId())});
        }
    }

    /**
     * Leaves out id, so inserts get a fresh autoincrement key and updates never change the key.
     */
    private static ContentValues toValues(NoNetRequest request) {
        ContentValues values = new ContentValues();
        values.put("head", request.getHead());
        values.put("map", request.getMap());
        values.put("url", request.getUrl());
        values.put("requesttype", request.getRequesttype());
        return values;
    }
}
