/*
 * Opens one SQLite file at schema version 5 and defines the post_views and post_marked tables, and
 * both table models in this package extend it, so they share the file and its create and upgrade
 * logic. Because onCreate drops post_marked before recreating it, any create or upgrade empties
 * that table, while post_views is kept if it already exists.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "wpf_20180202.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists post_views " +
                "(id integer primary key, created_at integer, updated_at integer)");

        db.execSQL("DROP TABLE IF EXISTS post_marked");
        db.execSQL("create table if not exists post_marked " +
                "(id integer primary key, created_at integer, updated_at integer, date text, author integer, featured_media integer, title text, excerpt text, slug text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion){
            db.execSQL("DROP TABLE IF EXISTS post_marked");
        }
        onCreate(db);
    }
}
