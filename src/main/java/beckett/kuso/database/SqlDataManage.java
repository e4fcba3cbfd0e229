/*
 * Wraps the SQLite database opened through SqlDataHelper and stores rows in TABLE_NAME1, each with
 * a content column and a photo column. The constructor opens one database handle, and every query,
 * insert and update goes through it. insertEmpty seeds placeholder rows. Rows are then changed by
 * _id, read all at once as SpeechEntity objects, or read one at a time by _id.
 */
package beckett.kuso.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqlDataManage {
    private SqlDataHelper mHelper;
    private SQLiteDatabase mDb;
    
    public SqlDataManage(Context context) {
        mHelper = new SqlDataHelper(context);
        // getReadableDatabase usually returns a writable database when storage allows, and this
        // handle is also used for insert and update.
        mDb = mHelper.getReadableDatabase();
    }
    
    public void createDataBase() {
        mHelper.onCreate(mDb);
    }
    
    /**
     * Seeds seven rows with empty content only when the table has no rows, so repeated calls never
     * add duplicates. Photo is not set on these rows.
     */
    public void insertEmpty() {
        Cursor c = mDb.query(SqlDataHelper.TABLE_NAME1, null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        if (count <= 0) {
            for (int i = 0; i < 7; i++) {
                ContentValues value = new ContentValues();
                value.put(SqlDataHelper.CONTENT, "");
                mDb.insert(SqlDataHelper.TABLE_NAME1, null, value);
            }
        }
    }
    
    public void insert(String content, String photo) {
        ContentValues value = new ContentValues();
        value.put(SqlDataHelper.CONTENT, content);
        value.put(SqlDataHelper.PHOTO, photo);
        mDb.insert(SqlDataHelper.TABLE_NAME1, null, value);
    }
    
    public void update(int id, String content, String photo) {
        ContentValues value = new ContentValues();
        value.put(SqlDataHelper.CONTENT, content);
        value.put(SqlDataHelper.PHOTO, photo);
        // Matches by _id. If no row has that id, nothing changes and no error is raised.
        mDb.update(SqlDataHelper.TABLE_NAME1, value, "_id=?", new String[]{String.valueOf(id)});
    }
    
    /**
     * Returns one entity per row, in whatever order SQLite yields with no ORDER BY. The entities
     * carry only content and photo.
     */
    public List<SpeechEntity> read() {
        List<SpeechEntity> list = new ArrayList<SpeechEntity>();
        SpeechEntity entity = null;
        Cursor cursor = mDb.query(SqlDataHelper.TABLE_NAME1, null, null, null, null, null, null);
        while(cursor.moveToNext()) {
            entity = new SpeechEntity();
            cursor.getString(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String photo = cursor.getString(cursor.getColumnIndex("photo"));
            entity.setContent(content);
            entity.setPhoto(photo);
            list.add(entity);
        }
        cursor.close();
        return list;
    }
    
    
    /**
     * Returns null when no row has the given _id. Otherwise it fills an entity from the first
     * matching row.
     */
    public SpeechEntity readFromId(int id) {
        SpeechEntity entity = null;
        Cursor cursor = mDb.query(SqlDataHelper.TABLE_NAME1, null, "_id=?", new String[] {String.valueOf(id)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            entity = new SpeechEntity();
            cursor.getString(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex(SqlDataHelper.CONTENT));
            String photo = cursor.getString(cursor.getColumnIndex(SqlDataHelper.PHOTO));
            entity.setContent(content);
            entity.setPhoto(photo);
        }
        cursor.close();
        return entity;
    }
    
}
