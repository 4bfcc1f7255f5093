/*
 * Keeps one row per id in the post_views table, with created and updated timestamps. It follows
 * the same pattern as the bookmark model: each method opens the shared database, runs one
 * statement and closes it, and rows are mapped by getRecordFromCursor, which returns null on an
 * empty result.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import helpers.UtilsHelper;

import java.util.ArrayList;

public class PostViewModel extends DBHelper{

    public static final String TABLE_NAME = "post_views";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_POST_ID = "post_id";

    public PostViewModel(Context context) {
        super(context);
    }

    /**
     * Unlike the bookmark model, this drops post_views on every upgrade. Both models share one
     * file, so whichever model first opens it after a version increase decides which upgrade path
     * runs. In either path onCreate then also rebuilds post_marked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS post_views");
        onCreate(db);
    }


    /**
     * Only the id and the two timestamps are written; insert yields the id, or -1 when that id
     * already exists, so a repeated insert returns false.
     */
    public boolean insertRecord(PostViewRecord postViewRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, postViewRecord.getId());
        contentValues.put(COLUMN_CREATED_AT, UtilsHelper.currentDateTimeShort());
        contentValues.put(COLUMN_UPDATED_AT, UtilsHelper.currentDateTimeShort());
        long insertID = db.insert(TABLE_NAME, null, contentValues);
        db.close();
        return insertID > 0;
    }

    public PostViewRecord getRecord(Long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from "+ TABLE_NAME +" where " + COLUMN_ID + " = " + id, null);
        cursor.moveToFirst();
        PostViewRecord res = getRecordFromCursor(cursor);
        cursor.close();
        db.close();
        return res;
    }

    private PostViewRecord getRecordFromCursor(Cursor cursor){
        PostViewRecord record = new PostViewRecord();
        if(cursor.getCount() == 0){
            return null;
        }
        record.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        record.setCreatedAt(cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT)));
        record.setUpdatedAt(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATED_AT)));
        return record;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        db.close();
        return numRows;
    }

    /**
     * Only updated_at changes, which refreshes the timestamp of an id that is already stored;
     * returns false when the id is absent.
     */
    public boolean updateRecord(PostViewRecord postViewRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_UPDATED_AT, UtilsHelper.currentDateTimeShort());
        int affectedRows = db.update(TABLE_NAME, contentValues, "id = ? ", new String[] { Long.toString(postViewRecord.getId()) });
        db.close();
        return affectedRows > 0;
    }

    /**
     * Returns how many rows were removed, 0 when the id was not stored.
     */
    public Integer deleteRecord(Long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deletedRows = db.delete(TABLE_NAME, "id = ? ", new String[] { Long.toString(id) });
        db.close();
        return deletedRows;
    }

    /**
     * Orders by newest id first rather than by newest timestamp; an empty table gives an empty
     * list because isAfterLast is already true.
     */
    public ArrayList<PostViewRecord> getAllRecords() {
        ArrayList<PostViewRecord> array_list = new ArrayList<PostViewRecord>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_ID + " desc", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            array_list.add(getRecordFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return array_list;
    }

    /**
     * Same loop as getAllRecords, but the query keeps only rows whose favorited value is 1.
     */
    public ArrayList<PostViewRecord> getAllRecordsFavorited() {
        ArrayList<PostViewRecord> array_list = new ArrayList<PostViewRecord>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where favorited = 1 order by " + COLUMN_ID + " desc", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            array_list.add(getRecordFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return array_list;
    }

}
