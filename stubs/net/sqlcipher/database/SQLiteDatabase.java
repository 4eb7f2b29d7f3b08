// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: delegates to the platform
// android.database.sqlite database (the key is accepted, the file is not encrypted).
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {

	/** Factory type of the open call; only null is passed. */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** The native libraries are not needed by the platform database. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		try {
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return new PlatformCursor(db.rawQuery(sql, selectionArgs));
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public void close() {
		db.close();
	}

	/** A platform cursor seen through SQLCipher's Cursor type. */
	private static class PlatformCursor extends CursorWrapper implements Cursor {
		PlatformCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
