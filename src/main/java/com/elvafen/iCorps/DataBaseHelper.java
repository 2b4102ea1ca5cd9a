package com.elvafen.iCorps;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the bundled myribbons database (assets/myribbons) where openOrCreateDatabase("myribbons")
 * opens it.
 */
public class DataBaseHelper {

	private static final String DB_NAME = "myribbons";

	private final Context myContext;

	public DataBaseHelper(Context context) {
		this.myContext = context;
	}

	/**
	 * Copies the bundled database in when there is none or it lacks the myribbons table (an
	 * empty file left by openOrCreateDatabase), then opens it for reading and writing.
	 */
	public SQLiteDatabase opendatabase() throws IOException {
		final File dbFile = myContext.getDatabasePath(DB_NAME);
		if (!dbFile.exists() || !hasRibbonTable(dbFile)) {
			copyDataBase(dbFile);
		}
		try {
			return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			throw new IOException("Could not open " + dbFile, e);
		}
	}

	private boolean hasRibbonTable(File dbFile) {
		SQLiteDatabase db = null;
		Cursor cs = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cs = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { DB_NAME });
			return cs.moveToFirst();
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	private void copyDataBase(File dbFile) throws IOException {
		// A fresh install has no databases folder yet.
		final File folder = dbFile.getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Could not create " + folder);
		}
		// The old file and its journals go, so no stale journal is applied to the new copy.
		for (String suffix : new String[] { "", "-journal", "-wal", "-shm" }) {
			new File(dbFile.getPath() + suffix).delete();
		}

		final InputStream in = myContext.getAssets().open(DB_NAME);
		final OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
