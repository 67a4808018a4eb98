/*
 * Defines the SQLite schema of the app's database file "djhihi.db". It holds the table and column
 * names that the data layer uses, and it creates the download-detail, playlist and search tables
 * when the file is first created. The caller supplies the schema version. onCreate runs
 * createTables on a fresh file, and each statement uses IF NOT EXISTS, so running it again leaves
 * existing tables and indexes in place. Both database getters log a message and return the
 * writable database.
 */
package com.melnodex.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.dj.App;
import com.melnodex.util.log.Logger;

public class DbHelper extends SQLiteOpenHelper {
	public static final String TABLE_PLAYLIST = "TPlaylist";
	public static final String TABLE_LOAD_DETAIL = "TDownloadDetail";
	public static final String TABLE_SEARCH = "TLocalSearch";
	public static final String TABLE_SKIP_AD = "TSkipAD";

	/**
	 * Column that tells which logical list a TPlaylist row belongs to; DbManager stores the values
	 * 1, 2 and 3 here.
	 */
	public static final String PLID = "PlId";
	public static final String ID = "Id";

	public static final String NAME = "Name";
	public static final String ARTIST = "Artist";
	public static final String USER = "User";
	public static final String FORMAT = "Format";
	public static final String DURATION = "Duration";
	public static final String SIZE = "Size";
	public static final String PATH = "Path";
	public static final String FILEPATH = "FilePath";
	public static final String ORDER = "POrder";

	public static final String POS = "Pos";
	public static final String RECENT_ACCESS_TIME = "AccessTime";
	public static final String SEARCH_KEYWORD = "Keywords"; 

	public static final String BOOK_START_TIME = "StartTime";

	public static final String DL_STATUS = "DLStatus";
	public static final String DL_LOADLENGTH = "DLLength";
	public static final String DL_SIZE = "DLSize";
	public static final String DL_FILEPATH = "DLPath";
	public static final String DL_CACHEPATH = "CachePath";
	public static final String DL_DTYPE = "DLType";
	public static final String DL_BITRATE = "Bitrate";

	/**
	 * Autoincrement surrogate key for TPlaylist and TLocalSearch, so the same song Id can appear
	 * in several rows under different PlId values.
	 */
	public static final String _ID = "_id";

	/**
	 * The context comes from App.getInstance(). SQLiteOpenHelper compares the version argument
	 * with the one stored in the file to decide whether onCreate must run.
	 */
	public DbHelper(int version) {
		super(App.getInstance(), "djhihi.db", null, version);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		Logger.debug("DbHelper", "写数据库");
		return super.getWritableDatabase();
	}

	/**
	 * Returns the writable database, so callers that ask to read get the same handle as callers
	 * that write.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		Logger.debug("DbHelper","读数据库");
		return super.getWritableDatabase();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The three tables do not reference one another, so the order of these calls does not matter.
	 */
	private void createTables(SQLiteDatabase db) {
		createLoadDetailTable(db);
		createPlaylistTable(db);
		createSearchTable(db);
	}

	private void createLoadDetailTable(SQLiteDatabase db) {
		// Id is the INTEGER PRIMARY KEY here, which SQLite treats as the rowid, so the table holds
		// at most one download row per song id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOAD_DETAIL + " ( "
				+ ID + " INTEGER PRIMARY KEY, " + NAME + " VARCHAR(100), "
				+ ARTIST + " VARCHAR(50), " + USER + " VARCHAR(50), "
				+ FORMAT + " VARCHAR(10), " + DURATION + " INTEGER, " + SIZE
				+ " INTEGER, " + PATH + " VARCHAR(20), " + DL_STATUS
				+ " INTEGER, " + DL_LOADLENGTH + " INTEGER, " + DL_SIZE
				+ " INTEGER, " + DL_FILEPATH + " VARCHAR(256), "
				+ DL_CACHEPATH + " VARCHAR(256), " + DL_DTYPE + " INTEGER, "
				+ DL_BITRATE + " INTEGER " + " );");
		db.execSQL("CREATE INDEX IF NOT EXISTS idxTDL_" + ID + " ON "
				+ TABLE_LOAD_DETAIL + "(" + ID + ");");
	}

	private void createPlaylistTable(SQLiteDatabase db) {
		// No unique constraint covers (PlId, Id); DbManager avoids duplicate entries by querying
		// before it inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PLAYLIST
				+ " ( "
				+ _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ ID
				+ " INTEGER NOT NULL, "
				+ PLID
				+ " INTEGER NOT NULL, "
				+ NAME
				+ " VARCHAR(100), "
				+ ARTIST
				+ " VARCHAR(50), "
				+ USER
				+ " VARCHAR(50), "
				+ FORMAT
				+ " VARCHAR(10), "
				+ DURATION
				+ " INTEGER, "
				+ SIZE
				+ " INTEGER, "
				+ PATH
				+ " VARCHAR(20), "
				+ FILEPATH
				+ " VARCHAR(256), "
				+ POS
				+ " INTEGER, "
				+ ORDER
				+ " INTEGER, "
				+ DL_BITRATE
				+ " INTEGER, "
				+ RECENT_ACCESS_TIME
				+ " INTEGER"
				+ " );");
		// These two indexes support the PlId and PlId-plus-Id filters that DbManager runs on this
		// table.
		db.execSQL("CREATE INDEX IF NOT EXISTS idxTPlaylist_" + ID + " ON "
				+ TABLE_PLAYLIST + "(" + ID + ");");
		db.execSQL("CREATE INDEX IF NOT EXISTS idxTPlaylist_" + PLID + " ON "
				+ TABLE_PLAYLIST + "(" + PLID + ");");
	}

	private void createSearchTable(SQLiteDatabase db) {
		// Each search row stores one free-text keyword string under its own _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SEARCH
				+ " ( "
				+ _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ SEARCH_KEYWORD + " TEXT " + " );");

	}

}
