/*
 * Creates and versions the SQLite file that RawSQLiteDB reads and writes, holding a single table
 * keyed by an integer id. When the stored version is older than DATABASE_VERSION, the table is
 * wiped and rebuilt empty rather than migrated.
 */
package obbedor.livewallpaper.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RawSQLiteOpenHelper extends SQLiteOpenHelper {

	// Database version and database file name
	public static final int DATABASE_VERSION = 5;
	public static final String DATABASE_NAME = "ra_create.db";
	// we have one table called download_database
	public static final String TABLE_NAME = "download_database";

	public RawSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create the table
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY, content_id TEXT, "
				+ "parent_id TEXT, readable_name TEXT, description TEXT, "
				+ "total_size INTEGER, path TEXT, created_at INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row, placeholders included, is lost here, so raising DATABASE_VERSION
		// clears all saved rows.
		Log.w("pos", "Upgrading database, this will drop tables and recreate.");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
}
