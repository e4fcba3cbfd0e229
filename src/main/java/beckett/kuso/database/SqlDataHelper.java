/*
 * Manages the SQLite file database.db, which holds two tables: bKuso_mirror with content and photo
 * text columns, and video with position and video_id columns. The constructor opens the database
 * at once, which creates both tables on first use, and keeps the handle in mDb for every query,
 * insert and update. Mirror rows are looked up by _id: initEmptyMirrorSpeech adds rows, the two
 * getters read them, and the two update methods overwrite one column of a single row.
 */
package beckett.kuso.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 数据库工具类
 */
public class SqlDataHelper extends SQLiteOpenHelper {

	private static final String name = "database.db";
	public static String TITLE = "title"; // 标题
	public static String POSITION = "position"; // 时间
	public static String TABLE_NAME2 = "video";// 数据库的表名称
	public static String VIDEO_ID = "video_id";// 视频ID
	/**
	 * With IF NOT EXISTS, running this statement again does nothing when the table already exists.
	 */
	public static final String SQL2 = "CREATE TABLE IF NOT EXISTS "// 创建表的sql
			+ TABLE_NAME2 + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ POSITION + " Long," + VIDEO_ID + " INTEGER" + ")";

	/**
	 * onUpgrade is called when this number is higher than the version stored in the database file.
	 */
	private static final int DB_VERSION = 1;

	public static String PHOTO = "photo";
	public static String CONTENT = "content";
	public static String TABLE_NAME1 = "bKuso_mirror";// 数据库的表名称
	public static final String SQL1 = "CREATE TABLE IF NOT EXISTS "// 创建表的sql
			+ TABLE_NAME1 + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CONTENT + " TEXT," + PHOTO + " TEXT" + ")";// 台词和图片

	private Context context;
	private SQLiteDatabase mDb;

	public SqlDataHelper(Context c) {
		super(c, name, null, DB_VERSION);
		this.context = c;
		// Opening here creates the file and runs onCreate on first use, so both tables exist
		// before any other method runs.
		mDb = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL1);
		db.execSQL(SQL2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 获取内涵映镜中所有的台词
	 * @return
	 */
	public ArrayList<Speech> getSpeechList() {
		Cursor cursor = mDb.query(TABLE_NAME1, null, null, null, null, null,null);
		ArrayList<Speech> speeches = new ArrayList<Speech>();
		// No orderBy is passed, so rows come back in whatever order SQLite returns them.
		while (cursor.moveToNext()) {
			Speech speech = new Speech();
			speech.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			speech.setPhoto(cursor.getString(cursor.getColumnIndex(PHOTO)));
			speeches.add(speech);
		}
		cursor.close();
		return speeches;
	}

	/**
	 * 根据ID查询台词和图片地址
	 * @param id
	 * @return
	 */
	public Speech getSpeechById(int id) {
		Cursor cursor = mDb.query(TABLE_NAME1,null,"_id=?",new String[] { String.valueOf(id) }, null, null, null);
		Speech speech = new Speech();
		// If no row has this id, the returned Speech is still a new object with nothing set, not
		// null.
		if (cursor.moveToFirst()) {
			speech.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			speech.setPhoto(cursor.getString(cursor.getColumnIndex(PHOTO)));
		}
		cursor.close();
		return speech;
	}

	/**
	 * 初始化内涵映镜台词数据
	 */
	public void initEmptyMirrorSpeech() {
		// Each call adds five more rows. On a new empty table, AUTOINCREMENT gives them _id 1 to
		// 5; a second call adds rows 6 to 10 and does not replace the first five.
		for (int i = 0; i < 5; i++) {
			ContentValues values = new ContentValues();
			if (i == 0) {
				values.put(CONTENT, "");
			} else if (i == 1) {
				values.put(CONTENT, "");
			} else if (i == 2) {
				values.put(CONTENT, "");
			} else {
				values.put(CONTENT, "");
			}
			values.put(PHOTO, "");
			mDb.insert(TABLE_NAME1, null, values);
		}
	}

	/**
	 * 根据ID更新台词
	 * @param id
	 * @param speech
	 */
	public void updateSpeechById(int id, String speech) {
		ContentValues values = new ContentValues();
		values.put(CONTENT, speech);
		// If no row has this id, nothing changes and no error is raised; the returned count of
		// changed rows is ignored.
		mDb.update(TABLE_NAME1, values, "_id=?",new String[] { String.valueOf(id) });
	}

	/**
	 * 根据ID更新图片地址
	 * @param id
	 * @param photo
	 */
	public void updateUriById(int id, String photo) {
		ContentValues values = new ContentValues();
		values.put(PHOTO, photo);
		mDb.update(TABLE_NAME1, values, "_id=?", new String[] { String.valueOf(id) });
	}
}
