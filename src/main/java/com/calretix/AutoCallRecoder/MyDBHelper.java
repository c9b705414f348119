package com.calretix.AutoCallRecoder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper  extends SQLiteOpenHelper {
    public static String dbNm = "eonAutoCallRecoder.db";
    public static int dbVer = 1;


    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql2 = "CREATE TABLE  IF NOT EXISTS AutoCallRecoderConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );";
        db.execSQL(sql2);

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
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

    }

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
}
