/*
 * Stores and queries rows of one SQLite table, opened writable through RawSQLiteOpenHelper when
 * the object is built and held until closeDB. Inserts go through one precompiled statement whose
 * seven parameters are rebound on each call. Both insert forms first remove an existing row with
 * the same content_id. placeHolderIfNone adds a row with zero size and null path only when no row
 * has that content_id. Reads build ContentEntry objects from the full column list in table order,
 * and deletes run inside transactions that report failure as false.
 */
package obbedor.livewallpaper.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;

public class RawSQLiteDB {	
	private Context context;
	private RawSQLiteOpenHelper helper;
	
	/**
	 * db and insertStmt are shared by every method; insertStmt is compiled once against db, so it
	 * is only usable while db stays open.
	 */
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	/**
	 * This column order fixes the parameter indexes 1 to 7 used by every bind call; id is left out
	 * so SQLite assigns it.
	 */
	private static final String INSERT = "insert into " + RawSQLiteOpenHelper.TABLE_NAME
		+ "(content_id,parent_id,readable_name,description,total_size,path,created_at) values (?,?,?,?,?,?,?)";
	
	public RawSQLiteDB(Context context) {
		this.context = context;
		helper = new RawSQLiteOpenHelper(this.context);
		
		// Opening the database writable here creates or upgrades the table through the helper
		// before the insert statement is compiled against it.
		db = helper.getWritableDatabase();
		insertStmt = db.compileStatement(INSERT);
	}
	
	public long insert(String content_id, String parent_id, String readable_name,
			String description, int total_size, String path, long created_at) {
		// Finds existing rows for content_id, oldest first; only the first match is deleted, so if
		// several rows share the id the newer ones remain beside the new row.
		Cursor c = db.query(RawSQLiteOpenHelper.TABLE_NAME, null, " content_id = ? ",
				new String[] {String.valueOf(content_id)}, null, null, "created_at asc");
		
		if(c.moveToFirst()) {
			delete(c.getLong(c.getColumnIndex("id")));
			RLog.i("Placeholder existed for " + content_id + " DELETED IT");
		}
		c.close();
		
		insertStmt.bindString(1, content_id);
		// parent_id is bound with bindObjectToProgram, which binds SQL NULL for a null value, so
		// parent_id may be null while the bindString fields may not.
		DatabaseUtils.bindObjectToProgram(insertStmt, 2, parent_id);
		insertStmt.bindString(3, readable_name);
		insertStmt.bindString(4, description);
		insertStmt.bindLong(5, total_size);
		insertStmt.bindString(6, path);
		insertStmt.bindLong(7, created_at);

		// Returns the new row id, or -1 if the insert fails.
		return insertStmt.executeInsert();
	}
	
	/**
	 * Same replace-then-insert as the field-based form, with values read from the entry; the
	 * entry's own id is not used.
	 */
	public long insert(ContentEntry nContent) {
		Cursor c = db.query(RawSQLiteOpenHelper.TABLE_NAME, null, " content_id = ? ",
				new String[] {String.valueOf(nContent.content_id)}, null, null, "created_at asc");
		
		if(c.moveToFirst()) {
			delete(c.getLong(c.getColumnIndex("id")));
			RLog.i("Placeholder existed for " + nContent.content_id + " DELETED IT");
		}
		c.close();
		
		insertStmt.bindString(1, nContent.content_id);
		DatabaseUtils.bindObjectToProgram(insertStmt, 2, nContent.parent_id);
		insertStmt.bindString(3, nContent.readable_name);
		insertStmt.bindString(4, nContent.description);
		insertStmt.bindLong(5, nContent.total_size);
		insertStmt.bindString(6, nContent.path);
		insertStmt.bindLong(7, nContent.created_at);
		
		return insertStmt.executeInsert();
	}
	
	public boolean delete(long row_id) {
		db.beginTransaction();
	
		try {
			// row_id is a long, so building the where clause by concatenation only ever inserts a
			// number.
			db.delete(RawSQLiteOpenHelper.TABLE_NAME, "id = " + row_id, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// The finally block still runs, and endTransaction without setTransactionSuccessful
			// rolls the delete back before false is returned.
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
		
	}
	
	public boolean delete(ContentEntry nContent) {
		String content_id = nContent.content_id;
		
		db.beginTransaction();
	
		try {
			// Removes every row with this content_id, placeholders included.
			db.delete(RawSQLiteOpenHelper.TABLE_NAME, "content_id = ?", new String[] {String.valueOf(content_id)});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
		
	}
	
	public boolean deleteAll(String source) {
		db.beginTransaction();
	
		try {
			// Removes all rows whose parent_id equals source; String.valueOf turns a null source
			// into the text "null", which only matches that literal value.
			db.delete(RawSQLiteOpenHelper.TABLE_NAME, "parent_id = ?", new String[] {String.valueOf(source)});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
		
	}
	
	public boolean deleteByPath(String path) {
		db.beginTransaction();
	
		try {
			db.delete(RawSQLiteOpenHelper.TABLE_NAME, "path = ?", new String[] {String.valueOf(path)});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
		
	}
	
	public ArrayList<ContentEntry> selectAll() {
		ArrayList<ContentEntry> list = new ArrayList<ContentEntry>();
		// A full-column query, so cursor indexes follow the CREATE TABLE order: 0 id, 1
		// content_id, 2 parent_id, 3 readable_name, 4 description, 5 total_size, 6 path, 7
		// created_at.
		Cursor cursor = db.query(RawSQLiteOpenHelper.TABLE_NAME, null, 
				null, null, null, null, "created_at asc");

		if(cursor.moveToFirst()) {

            do {
                list.add(new ContentEntry(cursor.getLong(0), cursor.getString(1),
                		cursor.getString(2), cursor.getString(3), cursor.getString(4),
                		cursor.getLong(5), cursor.getString(6), cursor.getLong(7)));
            } while (cursor.moveToNext());
        }
		
		if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		return list;
	}
	
	public HashMap<String, ContentEntry> selectAllHash() {
		HashMap<String, ContentEntry> list = new HashMap<String, ContentEntry>();
		// Placeholders have a null path, so this filter leaves them out of the map.
		Cursor cursor = db.query(RawSQLiteOpenHelper.TABLE_NAME, null, 
				"path is not null", null, null, null, "created_at asc");

		if(cursor.moveToFirst()) {

            do {
                // Keyed by content_id; rows arrive oldest first, so a later row with the same
                // content_id replaces an earlier one and the newest remains.
                list.put(cursor.getString(1), new ContentEntry(cursor.getLong(0), cursor.getString(1),
                		cursor.getString(2), cursor.getString(3), cursor.getString(4),
                		cursor.getLong(5), cursor.getString(6), cursor.getLong(7)));
            } while (cursor.moveToNext());
        }
		
		if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		return list;
	}
	
	/**
	 * Closes the database opened in the constructor; nothing here reopens db or recompiles
	 * insertStmt, so the object cannot be used for queries afterwards.
	 */
	public void closeDB() {
		helper.close();
	}
	
	public ArrayList<String> getPaths(String source) {
		ArrayList<String> paths = new ArrayList<String>();
		
		// Ordered by row id rather than created_at; placeholders for this parent contribute null
		// entries to the list.
		Cursor cursor = db.query(RawSQLiteOpenHelper.TABLE_NAME, new String[] {"id", "path", "parent_id"}, 
				"parent_id = ?", new String[] {String.valueOf(source)}, null, null, "id asc");
		
		if(cursor.moveToFirst()) {

            do {
            	paths.add(cursor.getString(cursor.getColumnIndex("path")));
            	
            } while (cursor.moveToNext());
        }
		
		if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		
		return paths;
	}
	
	/**
	 * Returns the oldest matching row, or null when no row has this content_id.
	 */
	public ContentEntry selectByContentId(String content_id) {
		ContentEntry cE = null;
		Cursor cursor = db.query(RawSQLiteOpenHelper.TABLE_NAME, null, " content_id = ? ",
				new String[] {String.valueOf(content_id)}, null, null, "created_at asc");
		
		if(cursor.moveToFirst()) {
			cE = new ContentEntry(cursor.getLong(0), cursor.getString(1),
            		cursor.getString(2), cursor.getString(3), cursor.getString(4),
            		cursor.getLong(5), cursor.getString(6), cursor.getLong(7));
		}
		
		if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

		return cE;
	}
	
	public void updateSettingPurchase(String content_id, boolean value) {

		db.query(RawSQLiteOpenHelper.TABLE_NAME, null, " content_id = ? ",
				new String[] {String.valueOf(content_id)}, null, null, "created_at asc");
		
    	ContentValues cv = new ContentValues();
    	cv.put("setting_enabled", value);
    	db.update(RawSQLiteOpenHelper.TABLE_NAME, cv, " content_id = ? ",
    			new String[] {String.valueOf(content_id)});
	}
	
	/**
	 * Returns true when a row for content_id already existed and nothing was written, false after
	 * inserting a placeholder; the total_size and path arguments are ignored, and the placeholder
	 * stores 0 and NULL instead.
	 */
	public boolean placeHolderIfNone(String content_id, String parent_id, String readable_name,
			String description, int total_size, String path, long created_at) {
		
		Cursor c = db.query(RawSQLiteOpenHelper.TABLE_NAME, null, " content_id = ? ",
				new String[] {String.valueOf(content_id)}, null, null, "created_at asc");
		
		boolean existed = false;
		
		if(c.moveToFirst()) {
			RLog.i("Entry/Placeholder existed for " + content_id);
			existed = true;
		} else {
			insertStmt.bindString(1, content_id);
			DatabaseUtils.bindObjectToProgram(insertStmt, 2, parent_id);
			insertStmt.bindString(3, readable_name);
			insertStmt.bindString(4, description);
			insertStmt.bindLong(5, 0); // total_size
			// A null path keeps the placeholder out of selectAllHash.
			insertStmt.bindNull(6);
			insertStmt.bindLong(7, created_at);

			insertStmt.executeInsert();
			RLog.i("No Entry " + content_id + ", Placeholder inserted");
		}
		c.close();
		
		return existed;
	}

}
