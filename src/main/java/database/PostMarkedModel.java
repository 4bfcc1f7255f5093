/*
 * Stores bookmarked posts in the post_marked table: the post's id, date, author, media id, title,
 * excerpt and slug, plus two timestamps. Each public method opens the shared database, runs one
 * statement or query and closes it again, so callers need no open or close step, but every call
 * pays for reopening. Reads go through getRecordFromCursor, which turns the current cursor row
 * into a record or yields null when the query matched nothing.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import helpers.UtilsHelper;

import java.util.ArrayList;

public class PostMarkedModel extends DBHelper{

    public static final String TABLE_NAME = "post_marked";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_FEATURED_MEDIA = "featured_media";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_EXCERPT = "excerpt";
    public static final String COLUMN_SLUG = "slug";


    public PostMarkedModel(Context context) {
        super(context);
    }

    /**
     * Runs when this helper is the one that opens the file after a version increase; onCreate then
     * drops post_marked again and recreates both tables, so existing bookmarks are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion){
            db.execSQL("DROP TABLE IF EXISTS post_marked");
        }
        onCreate(db);
    }


    /**
     * The caller's id becomes the primary key, so insert returns that same id, or -1 when the row
     * cannot be written, for example when the post is already marked; that case returns false.
     */
    public boolean insertRecord(PostMarkedRecord postMarkedRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, postMarkedRecord.getId());
        contentValues.put(COLUMN_SLUG, postMarkedRecord.getSlug());
        contentValues.put(COLUMN_CREATED_AT, UtilsHelper.currentDateTimeShort());
        contentValues.put(COLUMN_UPDATED_AT, UtilsHelper.currentDateTimeShort());
        contentValues.put(COLUMN_DATE, postMarkedRecord.getDate());
        contentValues.put(COLUMN_AUTHOR, postMarkedRecord.getAuthor());
        contentValues.put(COLUMN_FEATURED_MEDIA, postMarkedRecord.getFeaturedMedia());
        contentValues.put(COLUMN_TITLE, postMarkedRecord.getTitle());
        contentValues.put(COLUMN_EXCERPT, postMarkedRecord.getExcerpt());
        long insertID = db.insert(TABLE_NAME, null, contentValues);
        db.close();
        return insertID > 0;
    }

    /**
     * A null id turns into the SQL text null, which matches no row, so the method then returns
     * null.
     */
    public PostMarkedRecord getRecord(Long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from "+ TABLE_NAME +" where " + COLUMN_ID + " = " + id, null);
        // On an empty result moveToFirst just returns false; getRecordFromCursor checks the row
        // count rather than the position, so it returns null instead of reading a missing row.
        cursor.moveToFirst();
        PostMarkedRecord res = getRecordFromCursor(cursor);
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Columns are read by name, so the order of columns in select * does not matter; the caller
     * must already have moved the cursor onto a row.
     */
    private PostMarkedRecord getRecordFromCursor(Cursor cursor){
        PostMarkedRecord record = new PostMarkedRecord();
        if(cursor.getCount() == 0){
            return null;
        }
        record.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        record.setCreatedAt(cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT)));
        record.setUpdatedAt(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATED_AT)));
        record.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
        record.setAuthor(cursor.getLong(cursor.getColumnIndex(COLUMN_AUTHOR)));
        record.setFeaturedMedia(cursor.getLong(cursor.getColumnIndex(COLUMN_FEATURED_MEDIA)));
        record.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        record.setExcerpt(cursor.getString(cursor.getColumnIndex(COLUMN_EXCERPT)));
        record.setSlug(cursor.getString(cursor.getColumnIndex(COLUMN_SLUG)));
        return record;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        db.close();
        return numRows;
    }

    /**
     * Leaves id, slug and created_at untouched and matches on the record's id; returns false when
     * no row has that id, and never inserts one.
     */
    public boolean updateRecord(PostMarkedRecord postMarkedRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_UPDATED_AT, UtilsHelper.currentDateTimeShort());
        contentValues.put(COLUMN_DATE, postMarkedRecord.getDate());
        contentValues.put(COLUMN_AUTHOR, postMarkedRecord.getAuthor());
        contentValues.put(COLUMN_FEATURED_MEDIA, postMarkedRecord.getFeaturedMedia());
        contentValues.put(COLUMN_TITLE, postMarkedRecord.getTitle());
        contentValues.put(COLUMN_EXCERPT, postMarkedRecord.getExcerpt());
        int affectedRows = db.update(TABLE_NAME, contentValues, "id = ? ", new String[] { Long.toString(postMarkedRecord.getId()) });
        db.close();
        return affectedRows > 0;
    }

    /**
     * Returns the number of rows removed: 1 when the post was marked, 0 when it was not.
     */
    public Integer deleteRecord(Long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deletedRows = db.delete(TABLE_NAME, "id = ? ", new String[] { Long.toString(id) });
        db.close();
        return deletedRows;
    }

    public ArrayList<PostMarkedRecord> getAllRecords() {
        ArrayList<PostMarkedRecord> array_list = new ArrayList<PostMarkedRecord>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorts by the date column in descending text order, not by insertion time.
        Cursor cursor = db.rawQuery("select * from "+ TABLE_NAME +" order by " + COLUMN_DATE + " desc", null);
        cursor.moveToFirst();
        // With no rows the cursor is already past the end after moveToFirst, so the loop is
        // skipped and an empty list comes back.
        while (!cursor.isAfterLast()) {
            array_list.add(getRecordFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return array_list;
    }

}
