/*
 * Keeps favorites, hidden-file path pairs and image coordinates in a local SQLite database with
 * three tables. Every path is passed through Utility.encodedString before it is written or used as
 * a lookup key, and through decodedString when read back, so rows match only when the caller
 * passes the same raw path that was stored. Each write method opens the writable database, runs
 * one insert or delete and closes it again. Hidden files are tracked as old-path/new-path pairs,
 * and getOldPath maps a hidden path back to the location it should be restored to.
 */
package com.ralsanor.photos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.ArrayList;

public class DataBaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "gallery.db";
    private static final String TABLE_FAVORITE = "table_favorite";
    private static final String TABLE_HIDE = "table_hidden";
    private static final String TABLE_LOCATION = "table_location";

    private static final String KEY_ID = "id";
    private static final String KEY_PATH = "path";
    private static final String KEY_HIDE = "ishide";
    private static final String KEY_OLD_PATH = "oldpath";
    private static final String KEY_NEW_PATH = "hiddenpath";
    /**
     * Same column name as KEY_PATH, used here for the location table's path column.
     */
    private static final String KEY_IMAGE_PATH = "path";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    /**
     * Written to the ishide column of the favorites table; getAllFavorites returns only rows whose
     * flag equals IS_NOT_HIDE.
     */
    public static final int IS_HIDE = 0;
    public static final int IS_NOT_HIDE = 1;

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Inserts never supply KEY_ID, so the INTEGER PRIMARY KEY column gets a fresh row id for
        // each insert and duplicate paths are allowed.
        String CREATE_FAVORITE_TABLE = "CREATE TABLE " + TABLE_FAVORITE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"+KEY_PATH + " INTEGER DEFAULT 1," + KEY_HIDE + " TEXT" + ")";
        db.execSQL(CREATE_FAVORITE_TABLE);
        String CREATE_HIDE_TABLE = "CREATE TABLE " + TABLE_HIDE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_OLD_PATH + " TEXT," + KEY_NEW_PATH + " TEXT" + ")";
        db.execSQL(CREATE_HIDE_TABLE);
        String CREATE_LOCATION_TABLE = "CREATE TABLE " + TABLE_LOCATION + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_IMAGE_PATH + " TEXT," + KEY_LATITUDE + " TEXT," + KEY_LONGITUDE + " TEXT" + ")";
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored data is discarded on any version change rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIDE);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LOCATION);
        onCreate(db);
    }


    // Adding new favorite
    public void addFavorite(String path) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The path is stored encoded; removeFavorite and isFavorite encode their argument the same
        // way so the values compare equal.
        values.put(KEY_PATH, Utility.encodedString(path));
        values.put(KEY_HIDE, IS_NOT_HIDE );
        db.insert(TABLE_FAVORITE, null, values);
        db.close();

    }
    /**
     * Like addFavorite, but the caller picks the flag, e.g. IS_HIDE (0) keeps the row while
     * leaving it out of getAllFavorites.
     */
    public void addFavoriteHidden(String path,int hide) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PATH, Utility.encodedString(path));
        values.put(KEY_HIDE, hide );
        db.insert(TABLE_FAVORITE, null, values);
        db.close();

    }

    // Getting all non-hidden favorites whose files still exist
    public ArrayList<String> getAllFavorites() {
        ArrayList<String> favoriteList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE+" WHERE "+KEY_HIDE+"=?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The flag is bound as the string "1", matching rows added by addFavorite.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(IS_NOT_HIDE)});

        // looping through all rows and adding to list
        if(cursor!=null && cursor.moveToFirst()){
            do {
                String path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
                String decodePath=Utility.decodedString(path);
                // Entries whose files have been moved or deleted are skipped here but stay in the
                // table.
                if(new File(decodePath).exists())
                    favoriteList.add(decodePath);
            } while (cursor.moveToNext());
        }
        if(cursor!=null) cursor.close();

        // return favorites list
        return favoriteList;

    }

    /**
     * Deletes every row with this path, so duplicates from repeated adds all go; any exception
     * leaves res at 0 and the result false.
     */
    public boolean removeFavorite(String path){
        int res=0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String where = KEY_PATH + " = ?";
            res = db.delete(TABLE_FAVORITE, where, new String[]{Utility.encodedString(path)});
            db.close();
        }catch (Exception c){}
        return res>0;
    }

    /**
     * Ignores the hide flag, so a favorite added with IS_HIDE still counts as a favorite here.
     */
    public boolean isFavorite(String path){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_FAVORITE, null, KEY_PATH+"="+"?",
                new String[]{Utility.encodedString(path)}, null, null, null, null);
        boolean favorite = cursor!=null && cursor.moveToFirst() && cursor.getCount() > 0;
        if(cursor!=null) cursor.close();
        return favorite;
    }

    /**
     * Records where a file went when it was hidden; removeHidden deletes by the old path, while
     * isHidden and getOldPath look up by the new one.
     */
    public void addHidden(String oldPath,String newHiddenPath) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_OLD_PATH, Utility.encodedString(oldPath));
        values.put(KEY_NEW_PATH, Utility.encodedString(newHiddenPath));
        db.insert(TABLE_HIDE, null, values);
        db.close();
    }

    public void removeHidden(String oldPath){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = KEY_OLD_PATH + " = ?";
        db.delete(TABLE_HIDE, where, new String[]{Utility.encodedString(oldPath)});
        db.close();
    }

    public boolean isHidden(String hiddenPath){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HIDE, null, KEY_NEW_PATH+"="+"?",
                new String[]{Utility.encodedString(hiddenPath)}, null, null, null, null);
        boolean hidden = cursor!=null && cursor.moveToFirst() && cursor.getCount() > 0;
        if(cursor!=null) cursor.close();
        return hidden;
    }

    /**
     * Returns the decoded old path of the first matching row; with no match it falls back to the
     * hidden file's name directly under external storage, e.g. "/x/.hide/a.jpg" becomes "<external
     * storage>/a.jpg".
     */
    public String getOldPath(String hiddenPath){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HIDE, null, KEY_NEW_PATH+"="+"?",
                new String[]{Utility.encodedString(hiddenPath)}, null, null, null, null);
        if(cursor!=null && cursor.moveToFirst()){
            String oldPath = Utility.decodedString(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OLD_PATH)));
            cursor.close();
            return oldPath;
        }
        if(cursor!=null) cursor.close();
        return new File(Environment.getExternalStorageDirectory(),new File(hiddenPath).getName()).toString();
    }

    /**
     * Latitude and longitude are stored as given, without encoding; repeated calls add further
     * rows for the same image instead of replacing one.
     */
    public void addLatLong(String imagePath,String lat,String longi) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IMAGE_PATH, Utility.encodedString(imagePath));
        values.put(KEY_LATITUDE, lat);
        values.put(KEY_LONGITUDE, longi);
        db.insert(TABLE_LOCATION, null, values);
        db.close();

    }

    /**
     * Joins the first matching row's values as "latitude,longitude", e.g. "12.5,-3.25", or returns
     * an empty string when the image has no stored location.
     */
    public String getLatLong(String imagePath){
        String latLong = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor=db.query(TABLE_LOCATION, null, KEY_IMAGE_PATH+" = ?",
                new String[]{Utility.encodedString(imagePath)}, null, null, null);
        if(cursor!=null && cursor.moveToFirst()){
            latLong= cursor.getString(cursor.getColumnIndexOrThrow(KEY_LATITUDE)) + "," + cursor.getString(cursor.getColumnIndexOrThrow(KEY_LONGITUDE));
        }
        if(cursor!=null) cursor.close();
        // This read method also closes the database before returning.
        db.close();
        return latLong;
    }

}
