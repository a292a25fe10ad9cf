package DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.Photo;

public class DAO {
	// Database fields

	private SQLiteDatabase db;
	private SQLiteHelper dbHelper;
	private String TABLE_PHOTOS = "photos";

	public DAO(Context context) {
		// The helper is kept so its database stays open until close() is called.
		dbHelper = new SQLiteHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	// Close db
	public void close() {
		db.close();
	}

	// ================= PHOTOS ========================================//

	/*
	 * Add Photo
	 */
	public long addPhoto(String path, String gifpath, String videopath) {
	  		
			ContentValues contentValues = new ContentValues();
			contentValues.put("path", path);
			contentValues.put("gif", gifpath);
			contentValues.put("video", videopath);
			// Returns the new row id, or -1 on failure; a null argument breaks the NOT NULL
			// columns, so the insert fails and -1 comes back.
			return db.insert(TABLE_PHOTOS, null, contentValues);
		
	}

	/*
	 * delete Photo with specific id
	 */
	public void deletePhoto(String Id) {
		// a null id matches no row
		if (Id == null) {
			return;
		}
		db.delete(TABLE_PHOTOS, " _id = ?", new String[] { Id });
	}

	/*
	 * return the photos count and a photo path
	 */
	public ArrayList<String> photosCount() {
		ArrayList<String> res = new ArrayList<String>();
		// count
		String query = "select count(*),path from " + TABLE_PHOTOS;
		Cursor dataCount = db.rawQuery(query, null);
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table;
		// then the count is 0 and the path column is null.
		dataCount.moveToFirst();
		int pcount = dataCount.getInt(0);
		String path = dataCount.getString(1);
		// Index 0 holds the count as a string and index 1 holds a path; callers read them by
		// position.
		res.add(0, pcount + "");
		res.add(1, path);
		dataCount.close();
		return res;
	}
	
	public Photo getLastPhoto() {
		Photo lastPhoto = null;
		String QUERY = "SELECT _id,path,gif,video FROM " + TABLE_PHOTOS + " ORDER BY _id DESC LIMIT 1";
		Cursor cursor = db.rawQuery(QUERY, null);
		// On an empty table moveToFirst is false and null is returned.
		if (cursor.moveToFirst()) {	
			lastPhoto = new Photo(String.valueOf(cursor.getInt(0)), cursor.getString(1),
					cursor.getString(2), cursor.getString(3));	
		}
		cursor.close();
		return lastPhoto;
	}

	/*
	 * fetch all photos
	 */
		public ArrayList<Photo> getPhotos(){
		ArrayList<Photo> PhotoList = new ArrayList<Photo>();
		String[] tableColumns = new String[] { "_id", "path", "gif", "video" };
		Cursor cursor = db.query(TABLE_PHOTOS, tableColumns, null, null, null,
				null, "_id DESC");
		cursor.moveToFirst();
		Photo toAdd;
		// On an empty result the cursor starts after the last row, so the loop never runs and an
		// empty list is returned.
		while (!cursor.isAfterLast()) {
			toAdd = new Photo(String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
			// add Photo in list
			PhotoList.add(toAdd);
			// go to next row
			cursor.moveToNext();
		}
		cursor.close();
		return PhotoList;
}
}
