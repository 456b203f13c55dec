/*
 * Opens a SQLite file named after the given name with a ".sqlite" suffix, at version 1, and fills
 * a new file by running the statements of the schema.sql asset. createDatabase reads the schema
 * ahead of time only when the file is absent. It then opens the writable database, so
 * SQLiteOpenHelper calls onCreate for a new file, which reuses that text or reads the asset
 * itself.
 */
package com.obvavia.opera.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the database "<name>.sqlite"; a new one is built from the schema in assets/schema.sql.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	private final Context context;
	private final String fileName;
	private String schema;

	public DatabaseHelper(Context context, String name) {
		super(context, name + ".sqlite", null, VERSION);
		this.context = context;
		this.fileName = name + ".sqlite";
	}

	/**
	 * Builds the database from the schema when the file does not exist yet.
	 */
	public void createDatabase() throws IOException {
		// Reading the schema here lets a missing or unreadable asset come out of createDatabase as
		// an IOException, before any database is opened.
		if (!context.getDatabasePath(fileName).exists()) {
			schema = readSchema();
		}
		getWritableDatabase();
	}

	public String getDbName() {
		return fileName;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			if (schema == null) {
				schema = readSchema();
			}
		} catch (IOException e) {
			throw new SQLException("Unable to read the schema", e);
		}
		// The schema is split wherever a semicolon is followed by optional whitespace and a
		// newline, so "a;\nb;\n" runs "a" and then "b". A semicolon inside a line stays part of
		// its statement, and empty pieces are skipped.
		for (String statement : schema.split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String readSchema() throws IOException {
		InputStream in = context.getAssets().open("schema.sql");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		// The bytes are decoded only after the whole file is buffered, so a UTF-8 character split
		// across two 4096-byte reads stays intact.
		return out.toString("UTF-8");
	}

}
