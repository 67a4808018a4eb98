/*
 * Stores playlists and download records through one shared DbHelper. The three logical lists
 * (default 1, recent 2, downloaded 3) share one table and are told apart by the PlId column.
 * Generic methods take a list id, and the per-list methods pass a fixed one. Download tasks live
 * in a separate table keyed by song id. getInstance must run before anything else, because it
 * creates the DbHelper that every other method reads through and locks on. Public methods lock
 * both the manager and dbHelper; Java monitors are re-entrant, so these methods can call one
 * another on the same thread without blocking.
 */
package com.melnodex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.model.SongExtra;
import com.melnodex.download.DownloadMode;
import com.melnodex.download.DownloadState;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
	
	/**
	 * Passed to DbHelper as the schema version of the database file.
	 */
	public static final int DB_VERSION = 1;
	
	// 播放列表id
	private static final int PLAYLIST_DEFAULT = 1;
	private static final int PLAYLIST_RECENT = 2;
	private static final int PLAYLIST_DOWNLOADED = 3;
	
	private static final String TABLE_PLAYLIST = DbHelper.TABLE_PLAYLIST;

	private static final String PLID = DbHelper.PLID;
	private static final String ID = DbHelper.ID;
	private static final String POS = DbHelper.POS;
	private static final String RECENT_ACCESS_TIME = DbHelper.RECENT_ACCESS_TIME;

	private static final String TABLE_LOAD_DETAIL = DbHelper.TABLE_LOAD_DETAIL;

	private static final String DL_STATUS = DbHelper.DL_STATUS;
	private static final String DL_DTYPE = DbHelper.DL_DTYPE;
	private static final String DL_LOADLENGTH = DbHelper.DL_LOADLENGTH;
	private static final String DL_FILEPATH = DbHelper.DL_FILEPATH;
	private static final String DL_CACHEPATH = DbHelper.DL_CACHEPATH;
	private static final String FORMAT = DbHelper.FORMAT;
	private static final String NAME = DbHelper.NAME;
	private static final String ARTIST = DbHelper.ARTIST;
	private static final String USER = DbHelper.USER;
	private static final String SIZE = DbHelper.SIZE;
	private static final String PATH = DbHelper.PATH;
	private static final String DOWNLOAD_DURATION = DbHelper.DURATION;
	private static final String FILEPATH = DbHelper.FILEPATH;

	/**
	 * These literals equal DbHelper.DL_BITRATE and DbHelper.DURATION, so they name the same
	 * columns as the table definitions.
	 */
	private static final String DL_BITRATE = "Bitrate";
	private static final String DURATION = "Duration";
	
	/**
	 * Created once in getInstance. Every method below reads through it and also uses it as a lock.
	 */
	private static DbHelper dbHelper;
	private static DbManager instance;
	
	private DbManager() {

	}
	
	/**
	 * The method is synchronized on the class, so concurrent first calls create only one helper
	 * and one manager. The "DB_HAS_IMPORT" preference is set to true on first creation if it was
	 * not already set.
	 */
	public static synchronized DbManager getInstance() {
		if (instance == null) {
			if (dbHelper == null) {
				dbHelper = new DbHelper(DB_VERSION);
				instance = new DbManager();
				if (!PrefsHelper.getBoolean("DB_HAS_IMPORT", false)) {
					PrefsHelper.putBoolean("DB_HAS_IMPORT", true);
				}
			}
		}
		
		return instance;
	}
	
	
	/**
	 * A null cursor yields "", while a column missing from the result yields null. For example, a
	 * TDownloadDetail row has no FilePath column, so fillPlaylistItem sets savedPath to null for
	 * downloads.
	 */
	private static String readStringColumn(Cursor c, String colName) {
		if (c == null) {
			return "";
		}
		int index = c.getColumnIndex(colName);
		if (index == -1) {
			return null;
		}
		return c.getString(index);
	}

	/**
	 * A null cursor gives 0 and an absent column gives -1, so a stored -1 cannot be told apart
	 * from a missing column.
	 */
	private int readIntColumn(Cursor c, String colName) {
		if (c == null) {
			return 0;
		}
		int index = c.getColumnIndex(colName);
		if (index == -1) {
			return -1;
		}
		return c.getInt(index);
	}

	/**
	 * Uses the same sentinels as readIntColumn, widened to long for byte sizes.
	 */
	private long readLongColumn(Cursor c, String colName) {
		if (c == null) {
			return 0;
		}
		int index = c.getColumnIndex(colName);
		if (index == -1) {
			return -1;
		}
		return c.getLong(index);
	}

	private Song readPlaylistItem(Cursor c) {
		Song song = new Song();
		fillPlaylistItem(c, song);
		return song;
	}

	/**
	 * Reads only the columns that both tables can hold, so it serves playlist rows and download
	 * rows alike. Columns that a table lacks fall back to the sentinels above.
	 */
	private void fillPlaylistItem(Cursor c, Song song) {
		song.ringId = readIntColumn(c, ID);
		song.name = readStringColumn(c, NAME);
		song.artist = readStringColumn(c, ARTIST);
		song.fallbackArtist = readStringColumn(c, USER);
		song.path = readStringColumn(c, PATH);
		song.fileSize = readLongColumn(c, SIZE);
		song.quality = readIntColumn(c, DL_BITRATE);
		song.duration = readIntColumn(c, DURATION);
		song.savedPath = readStringColumn(c, FILEPATH);
	}

	private SQLiteDatabase getWriteDb() {
		return dbHelper.getWritableDatabase();
	}

	private SQLiteDatabase getReadDb() {
		return dbHelper.getReadableDatabase();
	}

	private ContentValues playlistItemToValues(Song song) {
		ContentValues cv = new ContentValues();
		putPlaylistItem(cv, song);
		return cv;
	}

	/**
	 * Writes every shared column except PlId, which the callers add themselves. Returns the same
	 * cv so callers can chain it.
	 */
	private ContentValues putPlaylistItem(ContentValues cv, Song song) {
		cv.put(ID, song.ringId);
		cv.put(NAME, song.name);
		cv.put(ARTIST, song.artist);
		cv.put(USER, song.fallbackArtist);
		cv.put(PATH, song.path);
		cv.put(SIZE, song.fileSize);
		cv.put(DL_BITRATE, song.quality);
		cv.put(DURATION, song.duration);
		cv.put(FILEPATH, song.savedPath);
		return cv;
	}

	/**
	 * 
	 * @param plId 播放列表id
	 * @param song 添加的歌曲
	 */
	private final synchronized boolean insertPlaylistSong(int plId, Song song) {
		// Returns false for a null song, a failed insert (-1) or an exception. It returns true
		// both when a row is added and when the (PlId, Id) pair already exists; in the second case
		// the stored row is not updated.
		if (song != null) {
			Cursor c = null;
			synchronized (dbHelper) {
				SQLiteDatabase db = getWriteDb();
				try {
					// The ids are concatenated straight into the WHERE clause; both are ints, so
					// no quoting is needed.
					String where = PLID + "=" + plId + " AND " + ID + "="
							+ song.ringId;
					c = db.query(TABLE_PLAYLIST, null, where, null, null, null,
							null);
					if (c == null || c.getCount() <= 0) {
						ContentValues cv = playlistItemToValues(song);
						cv.put(PLID, plId);
						if (db.insert(TABLE_PLAYLIST, null, cv) == -1) {
							return false;
						}
					} else {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// The finally block closes the cursor on every path, including the early
					// returns inside try.
					if (c != null)
						if (!c.isClosed())
							c.close();
				}
			}
			return true;
		}

		
	
		return false;
	}
	
	/**
	 * 移除播放列表歌曲
	 * @param plId 播放列表id 
	 * @param ringId 移除歌曲
	 */
	public final synchronized boolean removePlaylistSong(int plId, int ringId) {
		// A ringId of 0 is treated as no song and returns false. true means the delete ran without
		// error, even if it matched no row.
		boolean ret = false;
		if (ringId != 0) {
			synchronized (dbHelper) {
				SQLiteDatabase  db = getWriteDb();
				try {
					db.delete(TABLE_PLAYLIST, PLID + "=" + plId + " AND " + ID + "=" + ringId,
							null);
					ret = true;
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * 清空播放列表
	 * @param plId 播放列表id
	 */
	public final synchronized boolean clearPlaylist(int plId) {
		// Deletes only the rows with this PlId; the other lists in the same table are untouched.
		synchronized (dbHelper) {
			SQLiteDatabase db = getWriteDb();
			try {
			db.delete(TABLE_PLAYLIST, PLID + "=" + plId, null);
			return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	
	/**
	 * 查询播放列表
	 * @param plId 播放列表id
	 * @param order 排序规则
	 */
	public final synchronized List<Song> queryPlaylist(int plId, String order) {
		// order is passed as the SQL ORDER BY clause, and null leaves the order to SQLite. An
		// empty list or an exception returns null rather than an empty list, so callers must check
		// for null.
		synchronized (dbHelper) {
			SQLiteDatabase db = getReadDb();
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE_PLAYLIST, null, PLID + "=" + plId, null, null, null, order);
				if (cursor != null && cursor.getCount() >= 1) {
					List<Song> list = new ArrayList<Song>();
					while (cursor.moveToNext()) {
						list.add(readPlaylistItem(cursor));
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					if (!cursor.isClosed())
						cursor.close();
			}
			
			return null;
		}
		
	}
	
	/**
	 * 查询播放列表是否包含
	 * @param plId 播放列表id
	 */
	public final synchronized boolean containsPlaylistSong(int plId, int ringId){
		// A query error is logged and reported as not contained.
		Cursor c = null;
		synchronized (dbHelper) {
			SQLiteDatabase  db = getReadDb();
			try {
					c = db.query(TABLE_PLAYLIST, null, PLID + "=" + plId + " AND "
							+ ID + "=" + ringId, null, null, null, null);
					if (c != null && c.getCount() > 0) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null)
						if (!c.isClosed())
							c.close();
				}
		}
		return false;
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//////                      默认播放列表                                    //////
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 添加到默认播放列表
	 * @param song 歌曲
	 */
	public final synchronized boolean addPlaylistSong(Song song) {
		
		return insertPlaylistSong(PLAYLIST_DEFAULT, song);
	}
	
	/**
	 * 将歌曲从默认播放列表中移除
	 * @param ringId 移除歌曲id
	 */
	public final synchronized boolean removeSong(int ringId) {
		
		return removePlaylistSong(PLAYLIST_DEFAULT, ringId);
	}
	
	
	/**
	 * 查询默认播放列表
	 */
	public final synchronized List<Song> getPlaylist() {
		
		return queryPlaylist(PLAYLIST_DEFAULT, null);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//////                      已下载歌曲列表                                      //////
	//////////////////////////////////////////////////////////////////////////////
	public final synchronized boolean addDownloadedSong(Song song) {
		
		return insertPlaylistSong(PLAYLIST_DOWNLOADED, song);
	}
	
	public final synchronized boolean isDownloaded(int ringId) {
		
		// Checks membership in list 3 only; a TDownloadDetail row for the same id does not count.
		return containsPlaylistSong(PLAYLIST_DOWNLOADED, ringId);
		
	}
	
	public final synchronized boolean removeSongFromDownloaded(int ringId) {
		
		return removePlaylistSong(PLAYLIST_DOWNLOADED, ringId);
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////
	//                    最近播放                                               //
	///////////////////////////////////////////////////////////////////////////////
	public final synchronized boolean removeSongFromRecent(int ringId) {
		return removePlaylistSong(PLAYLIST_RECENT, ringId);
	}
	
	public final synchronized boolean clearRecent() {
		return clearPlaylist(PLAYLIST_RECENT);
	}
	
	public final synchronized List<Song> getRecent() {
		
		// Sorting by AccessTime descending puts the newest entry first and the oldest last, and
		// trimRecent relies on that order.
		return queryPlaylist(PLAYLIST_RECENT, RECENT_ACCESS_TIME + " DESC");
	}

	
	/**
	 * The first save of a song inserts a full row. Later saves change only Pos and AccessTime, so
	 * changes to the song's name, path or other fields are not written.
	 */
	public synchronized boolean saveRecent(SongExtra song) {
		
		if (song == null)
			return false;
		
		synchronized (dbHelper) {
			SQLiteDatabase db = getWriteDb();
			Cursor c = null;
			try {
				c = db.query(TABLE_PLAYLIST, null, PLID + "="
						+ PLAYLIST_RECENT + " AND " + ID + "="
						+ song.ringId, null, null, null, null);
				if (c == null || c.getCount() < 1) {
					db.insert(TABLE_PLAYLIST, null, recentItemToValues(song));
				} else {

					String where = PLID + "=" + PLAYLIST_RECENT + " AND " + ID + "="
							+ song.ringId;
					ContentValues cv = new ContentValues();
					cv.put(POS, song.position);
					cv.put(RECENT_ACCESS_TIME, currentTimeSeconds());
					db.update(TABLE_PLAYLIST, cv, where, null);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		// Runs outside the dbHelper block but still under the manager lock, after the new entry is
		// stored.
		trimRecent();
		
		return true;
	}
	
	
	/**
	 * 调整最近播放列表
	 */
	private void trimRecent() {
		
		// Removes from the end of the newest-first list until at most 500 remain, querying again
		// after each removal. With 502 rows it removes index 501, sees 501 rows, removes index
		// 500, sees 500 rows and stops.
		List<Song> songs = getRecent();
		if (songs != null) {
			int size = songs.size();
			while (size > 500) {
				--size;
				Song oldest = songs.get(size);
				removeSongFromRecent(oldest.ringId);
				songs = getRecent();
				size = songs.size();
			}
		}
	}
	
	/**
	 * A SongExtra is accepted where putPlaylistItem expects a Song. The recent-specific position
	 * and access time are then added on top.
	 */
	private ContentValues recentItemToValues(SongExtra song) {
		ContentValues cv = new ContentValues();
		putPlaylistItem(cv, song);
		cv.put(PLID, PLAYLIST_RECENT);
		cv.put(POS, song.position);
		cv.put(RECENT_ACCESS_TIME, currentTimeSeconds());
		return cv;
	}
	
	/**
	 * Truncates milliseconds to whole seconds. For example, 12,345,678 ms becomes 12,345.
	 */
	private int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//////                        下载管理                                       //////
	//////////////////////////////////////////////////////////////////////////////
	 
	public final synchronized boolean insertDownload(DownloadTask download) {
		
		// Matches on Id alone, because TDownloadDetail has one row per song. An existing row makes
		// this return true without changes, so progress changes must go through updateDownload.
		if (download != null) {
			Cursor c = null;
			synchronized (dbHelper) {
				SQLiteDatabase db = getWriteDb();
				try {

					String where = ID + "=" + download.song.ringId;
					c = db.query(TABLE_LOAD_DETAIL, null, where, null, null,
							null, null);
					if (c == null || c.getCount() <= 0) {
						ContentValues cv = downloadToValues(download);
						Logger.info("DbMgr", "insertDownload start: ");
						long startTime = System.currentTimeMillis();
						db.insert(TABLE_LOAD_DETAIL, null, cv);
						Logger.info("DbMgr",
								"insertDownload time cost: "
										+ (System.currentTimeMillis() - startTime));
					} else {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					if (c != null)
						if (!c.isClosed())
							c.close();
				}
			}
			return true;
		}

		return false;
	}
	
	
	/**
	 * Returns null when the table is empty or the query fails; otherwise it returns one task per
	 * row, in the order SQLite returns them.
	 */
	public final synchronized List<DownloadTask> getAllDownloads() {
		
		synchronized (dbHelper) {
			SQLiteDatabase db = getReadDb();
			Cursor c = null; 
			try {
				c = db.query(TABLE_LOAD_DETAIL, null, null, null, null, null, null);
				if (c == null || c.getCount() < 1) {
					return null;
				}
				List<DownloadTask> items = new ArrayList<DownloadTask>();
				while (c.moveToNext()) {
					items.add(readDownload(c));
				}
				return items;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					if (!c.isClosed())
						c.close();
			}
		}
		return null;
	}
	
	/**
	 * Deletes only the TDownloadDetail row inside a transaction. The song stays in the downloaded
	 * list unless removeSongFromDownloaded is also called.
	 */
	public final synchronized boolean deleteDownload(int ringId) {
		
		boolean ret = false;
		if (ringId != 0) {
			synchronized (dbHelper) {
				SQLiteDatabase db = getWriteDb();
				db.beginTransaction();
				try {
					db.delete(TABLE_LOAD_DETAIL, ID + "=" + ringId, null);
					db.setTransactionSuccessful();
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
					}
				}
			}
		return ret;
	}
	
	
	
	/**
	 * Changes an existing row only. It returns true whenever the update ran without error, even if
	 * no row had this Id.
	 */
	private synchronized boolean updateDownloadValues(int ringId, ContentValues cv) {
		
		boolean ret = false;
		if (ringId != 0 && cv != null) {
			synchronized (dbHelper) {
				SQLiteDatabase db = getWriteDb();
				try {
					db.update(TABLE_LOAD_DETAIL, cv, ID + "=" + ringId, null);
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Writes the Size column, which readDownload reads back as totalLength.
	 */
	public final synchronized boolean updateDownloadSize(int ringId, long size) {
		
		if (ringId == 0) {
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put(SIZE, size);
		return updateDownloadValues(ringId, cv);
		
	} 
	
	
	public final synchronized boolean updateDownload(DownloadTask download) {
		
		if (download != null && download.song.ringId != 0) {
			// A finished download that is not a cache fill is also added to the downloaded list.
			// insertPlaylistSong skips it if it is already there.
			if (download.state == DownloadState.COMPELETED && download.source != DownloadMode.Cache) {
				addDownloadedSong(download.getSong());
			}
			// Rewrites every download column from the task. A task that was never passed to
			// insertDownload has no row, so nothing changes.
			ContentValues cv = downloadToValues(download);
			return updateDownloadValues(download.song.ringId, cv);
		}
		return false;
		
	}
	
	
	/**
	 * All updates share one transaction, so an exception on any task rolls back the whole batch.
	 * Unlike updateDownload, this skips the ringId check and does not add finished tasks to the
	 * downloaded list.
	 */
	public final synchronized void updateDownloads(List<DownloadTask> downloads) {

		synchronized (dbHelper) {
			SQLiteDatabase db = getWriteDb();
			db.beginTransaction();
			ContentValues cv = null;
			try {
				for (DownloadTask download : downloads) {
					cv = downloadToValues(download);
					db.update(TABLE_LOAD_DETAIL, cv, ID + "=" + download.song.ringId, null);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	private ContentValues downloadToValues(DownloadTask download) {
		ContentValues cv = new ContentValues();
		cv.put(ID, download.song.ringId);
		cv.put(NAME,download.song.name);
		// Caps the stored progress at the total. For example, downloadedLength 5000 with
		// totalLength 4800 stores 4800.
		if (download.downloadedLength >= download.totalLength) {
			cv.put(DL_LOADLENGTH, download.totalLength);
		} else
			cv.put(DL_LOADLENGTH, download.downloadedLength);
		cv.put(SIZE, download.totalLength);
		cv.put(FORMAT,download.format);
		cv.put(DOWNLOAD_DURATION, download.song.duration);
		cv.put(DL_FILEPATH,download.savePath);
		cv.put(DL_CACHEPATH,download.fileName);
		// The state is stored as its enum ordinal, so reordering the DownloadState constants
		// changes what existing rows mean.
		cv.put(DL_STATUS, download.state.ordinal());
		cv.put(DL_DTYPE, download.source.getValue());
		cv.put(PATH, download.song.path);
		cv.put(DL_BITRATE, download.song.quality);
		return cv;
	}
	
	/**
	 * Artist and User are never written by downloadToValues, so they come back as SQL NULL. Size
	 * fills both song.fileSize and totalLength.
	 */
	private DownloadTask readDownload(Cursor c) {
		DownloadTask item = new DownloadTask();
		item.song = readPlaylistItem(c);
		// Only COMPELETED is restored; any other stored state comes back as PAUSE.
		if (readIntColumn(c, DL_STATUS) == DownloadState.COMPELETED.ordinal()){
		item.state = DownloadState.COMPELETED;
		} else {
				item.state = DownloadState.PAUSE;
		}
		
		// Both lengths are read as int values.
		item.downloadedLength = readIntColumn(c, DL_LOADLENGTH);
		item.totalLength = readIntColumn(c, SIZE);
		item.format = readStringColumn(c, FORMAT);
		item.savePath = readStringColumn(c, DL_FILEPATH);
		item.fileName = readStringColumn(c, DL_CACHEPATH);
		// A stored DLType of 0 maps to Download; any other value goes through
		// DownloadMode.fromValue.
		if(readIntColumn(c, DL_DTYPE)==0){
			item.source = DownloadMode.Download;
		}else
			item.source = DownloadMode.fromValue(readIntColumn(c, DL_DTYPE));
		return item;
	}

}
