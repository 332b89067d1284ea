/*
 * Keeps two single-column text tables in a local SQLite file: one holds vehicle identifiers, the
 * other the ids of notifications already received. The writers insert, replace or update rows.
 * GetData returns a cursor over a whole table, and checkStatus reports whether a table has any
 * row. GetData and checkStatus first run create-if-missing statements, so they work even after a
 * table was dropped. Cursors returned by GetData belong to the caller, who must close them.
 */
package com.pribenia.megafleetapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    private static  final String DATABASE_NAME="mobileApp.db";
    private static final String TABLE_FFID_NAME = "vehicles";
    private static final String TABLE_FFID_COL_1 = "ID";
    private static final String TABLE_FFID_COL_2 = "ffid";
    private static final String TABLE_NOTIFICATION_NAME = "notifications";
    private static final String TABLE_NOTIFICATAION_COL_1 = "id";
    private static final String TABLE_NOTIFICATION_COL_2 = "notification_id";

    public DatabaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops both tables together with their
        // rows.
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table IF NOT EXISTS  " + TABLE_FFID_NAME + "(" + TABLE_FFID_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_FFID_COL_2 + " TEXT)");
        db.execSQL("create table IF NOT EXISTS  " + TABLE_NOTIFICATION_NAME + "(" + TABLE_NOTIFICATAION_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_NOTIFICATION_COL_2 + " TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("drop table IF EXISTS  "+ TABLE_FFID_NAME );
        db.execSQL("drop table IF EXISTS  "+ TABLE_NOTIFICATION_NAME );
        onCreate(db);

    }

    /**
     * Keeps one logical value in the vehicle table. When any row exists, the update with a null
     * where clause overwrites the text of every row; otherwise one row is inserted. The result is
     * false only when insert yields -1, since update returns a row count, which is never negative.
     */
    public boolean insertFFids(String ffids) {

        boolean result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FFID_COL_2,ffids);
        Cursor checkRes = GetData(1);
        if(checkRes.getCount() > 0 ) {
            result = db.update(TABLE_FFID_NAME,cv,null,null) < 0 ? false : true;

        } else {
            result = db.insert(TABLE_FFID_NAME,null,cv) < 0 ? false : true;

        }
        checkRes.close();

        return  result;
    }

    /**
     * Appends one row per call with no uniqueness check, so an id passed twice is stored twice.
     */
    public boolean insertNotifID(String notif){

        boolean result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TABLE_NOTIFICATION_COL_2,notif);
        result = db.insert(TABLE_NOTIFICATION_NAME,null,cv) < 0 ? false : true;
        return  result;

    }

    public boolean updateFFids(String ffids) {

        boolean result;
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping and recreating the table empties it, so the count that follows is 0 and the
        // insert branch runs, leaving a single row with the given text.
        db.execSQL("drop table IF EXISTS  "+ TABLE_FFID_NAME );
        db.execSQL("create table IF NOT EXISTS  " + TABLE_FFID_NAME + "(" + TABLE_FFID_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_FFID_COL_2 + " TEXT)");
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FFID_COL_2,ffids);
        Cursor checkRes = GetData(1);
        if(checkRes.getCount() > 0 ) {
            result = db.update(TABLE_FFID_NAME,cv,null,null) < 0 ? false : true;

        } else {
            result = db.insert(TABLE_FFID_NAME,null,cv) < 0 ? false : true;

        }
        checkRes.close();

        return  result;
    }

    public boolean updateNotifID(String notif){

        boolean result;
        SQLiteDatabase db = this.getWritableDatabase();
        // Replaces all stored notification ids with the single value given.
        db.execSQL("drop table IF EXISTS  "+ TABLE_NOTIFICATION_NAME );
        db.execSQL("create table IF NOT EXISTS  " + TABLE_NOTIFICATION_NAME + "(" + TABLE_NOTIFICATAION_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_NOTIFICATION_COL_2 + " TEXT)");
        ContentValues cv = new ContentValues();
        cv.put(TABLE_NOTIFICATION_COL_2,notif);
        result = db.insert(TABLE_NOTIFICATION_NAME,null,cv) < 0 ? false : true;

        return  result;

    }




    /**
     * TableNo 1 selects the vehicle table and any other value selects the notifications table.
     * Column 0 of the returned cursor is the autoincrement id and column 1 the text value.
     */
    public Cursor GetData(int TableNo) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        db.execSQL("create table IF NOT EXISTS  " + TABLE_FFID_NAME + "(" + TABLE_FFID_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_FFID_COL_2 + " TEXT)");
        db.execSQL("create table IF NOT EXISTS  " + TABLE_NOTIFICATION_NAME + "(" + TABLE_NOTIFICATAION_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_NOTIFICATION_COL_2 + " TEXT)");

        if (TableNo == 1) {
            res = db.rawQuery("select * from " + TABLE_FFID_NAME, null);
        }
        else{
            res = db.rawQuery("select * from " + TABLE_NOTIFICATION_NAME, null);
        }

        return res;

    }

    /**
     * Returns true when the chosen table, picked as in GetData, has at least one row; the cursor
     * is closed before the method returns.
     */
    public boolean checkStatus(int TableNo){
        Cursor res=null;
        boolean returnData = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("create table IF NOT EXISTS  " + TABLE_FFID_NAME + "(" + TABLE_FFID_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_FFID_COL_2 + " TEXT)");
            db.execSQL("create table IF NOT EXISTS  " + TABLE_NOTIFICATION_NAME + "(" + TABLE_NOTIFICATAION_COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_NOTIFICATION_COL_2 + " TEXT)");
            if (TableNo == 1) {
                res = db.rawQuery("select * from " + TABLE_FFID_NAME, null);
            } else {
                res = db.rawQuery("select * from " + TABLE_NOTIFICATION_NAME, null);
            }
            int count = res.getCount();

            if (count >0){
                returnData = true;
            }
        }

        finally {
            res.close();

        }
        return returnData;
    }




}
