/*
 * Opens the app's SQLite database and creates its two tables: a key/value settings table and a
 * table with one row per recording, identified by file path. The settings helpers read and write
 * single keys, and autoDel uses two of those keys to trim old recordings. putImportData keeps the
 * moved flag per path. Each method works on a database the caller opened and doesn't close it.
 */
package com.calretix.AutoCallRecoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class MyDBHelper  extends SQLiteOpenHelper {
    public static String dbNm = "eonAutoCallRecoder.db";
    public static int dbVer = 1;


    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each settings row holds one text value; putKeyData checks before inserting so that each
        // key gets a single row.
        String sql2 = "CREATE TABLE  IF NOT EXISTS AutoCallRecoderConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );";
        db.execSQL(sql2);

        // MemoSam keeps its corrected-number flag in f1 and the user's memo in memo; autoDel
        // orders by CallDate and filters on importYN.
        String sql = "CREATE TABLE  IF NOT EXISTS AutoCallRecoderList  (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  path varchar(3000),"+
                "CallType INTEGER(4) ," +
                "CallDur INTEGER(12)," +
                "CallDate INTEGER(15)," +
                "CallNew INTEGER(1)," +
                "ContactID INTEGER(15)," +
                "CallNum  varchar(255)," +
                "CallNm  varchar(255)," +
                " importYN varchar(1)," +
                "f1 varchar(300),f2 varchar(300),f3 varchar(300)," +
                "f4 varchar(300),f5 varchar(300),f6 varchar(300)," +
                "f7 varchar(300),f8 varchar(300),f9 varchar(300)," +
                "delYn char(1),regDt date,upDt date, memo text" +
                ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts when no row has the key, otherwise updates every row with that key. Single quotes
     * are doubled in both literals.
     */
    public void putKeyData(SQLiteDatabase db, String key, String data){

        Cursor cursor = db.rawQuery("SELECT data FROM AutoCallRecoderConfig WHERE key=?", new String[]{key});

        int Count = cursor.getCount();
        if( Count == 0 ){
            db.execSQL("insert into AutoCallRecoderConfig (key ,data) values  ( '"+key.replaceAll("'","''") + "' , '"+data.replaceAll("'","''")+"' );");
        }else{
            db.execSQL("update AutoCallRecoderConfig set data = '" + data.replaceAll("'","''") + "'  where key ='" + key.replaceAll("'","''") + "'  ");
        }

        cursor.close();
    }

    /**
     * Returns null when the key is missing, otherwise the data of the first matching row.
     */
    public String getKeyData(SQLiteDatabase db, String key){


        Cursor cursor = db.rawQuery("SELECT data FROM AutoCallRecoderConfig WHERE key=?", new String[]{key});

        int Count = cursor.getCount();
        if( Count == 0 ){
            cursor.close();
            return null;
        }

        cursor.moveToNext();
        String rvalue = cursor.getString(0);
        cursor.close();
        return rvalue;
    }

    /**
     * Marks a recording's path as moved to B ("Y") or back to A ("N"); a path with no row gets
     * one.
     */
    public void putImportData(SQLiteDatabase db, String path, String importYN){
        ContentValues values = new ContentValues();
        values.put("importYN", importYN);
        // update returns the number of rows changed. Zero means no row has this exact path, so the
        // path is added to the values and a new row is inserted.
        if (db.update("AutoCallRecoderList", values, "path = ?", new String[]{path}) == 0) {
            values.put("path", path);
            db.insert("AutoCallRecoderList", null, values);
        }
    }

    /**
     * With the AutoDel setting "Y", keeps the newest DelFileNum recordings that were not moved to
     * B and deletes the older ones, their files and their rows. An empty DelFileNum deletes
     * nothing.
     */
    public void autoDel(SQLiteDatabase db){
        String delFileNum = getKeyData(db, "DelFileNum");
        if (!"Y".equals(getKeyData(db, "AutoDel")) || delFileNum == null || delFileNum.equals("")) return;

        // LIMIT -1 removes the row limit and OFFSET skips the newest DelFileNum rows. With "30"
        // and 45 unmoved rows, the 15 oldest are deleted. A null importYN counts as not moved, and
        // a non-numeric DelFileNum makes Integer.parseInt throw.
        Cursor cursor = db.rawQuery("SELECT _id, path FROM AutoCallRecoderList WHERE ifnull(importYN, '') <> 'Y'"
                + " ORDER BY CallDate DESC LIMIT -1 OFFSET ?", new String[]{"" + Integer.parseInt(delFileNum)});
        while (cursor.moveToNext()) {
            // The row is removed whether or not the file delete succeeds; a null path skips the
            // file step.
            if (cursor.getString(1) != null) new File(cursor.getString(1)).delete();
            db.delete("AutoCallRecoderList", "_id = ?", new String[]{cursor.getString(0)});
        }
        cursor.close();
    }
}
