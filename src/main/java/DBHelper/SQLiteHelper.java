/*
 * Creates and versions the live_photos_db database, whose one photos table holds an auto-increment
 * _id and non-null path, gif and video text per row.
 */
package DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	// database version
	private static final int DATABASE_VERSION = 1;
	// database Name
	private static final String DATABASE_NAME = "live_photos_db";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_STATE = "CREATE TABLE photos ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ "path TEXT NOT NULL, gif TEXT NOT NULL, video TEXT NOT NULL);";

		db.execSQL(CREATE_STATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// Any version change discards every stored row: the table is dropped and rebuilt empty by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS photos");
		onCreate(db);
	}
}
