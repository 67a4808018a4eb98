/*
 * Walks a fixed set of directories under the storage root and turns each audio file found into a
 * Song. Each directory is tied to a MusicSource, which decides how the file's base name is split
 * into artist and title. The shared instance caches the list after the first scanAll, so later
 * calls do no disk work, and removeSong edits that cached list in place. localCount holds the
 * songs from the first directory and remoteCount holds all the others.
 */
package com.melnodex.music;

import com.melnodex.model.Song;
import com.melnodex.util.AppConstants;
import com.melnodex.util.FileUtils;
import com.melnodex.util.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐
 * 
 */
public class LocalMusicScanner {
	/**
	 * Created lazily without locking, so the first access should come from a single thread.
	 */
	private static LocalMusicScanner instance;
	private boolean scanned = false;
	private List<Song> songs = new ArrayList<Song>();
	public int localCount = 0;
	public int remoteCount = 0;

	public static LocalMusicScanner getInstance() {
		if (instance == null) {
			instance = new LocalMusicScanner();
		}
		return instance;
	}

	/**
	 * Returns true when an earlier call already scanned and false after scanning now. For example,
	 * if the first directory yields 3 files and the rest yield 5, localCount is 3 and remoteCount
	 * is 8 - 3 = 5.
	 */
	public final boolean scanAll() {
		if (scanned) {
			return true;
		}

		List<Song> list = scanDirectory(MusicSource.DJDD, "DJDD/Download");
		songs.addAll(list);
		localCount = list.size();

		list = scanDirectory(MusicSource.Kugou, "kgmusic/download");
		songs.addAll(list);

		list = scanDirectory(MusicSource.QQMusic, "qqmusic/song");
		songs.addAll(list);

		list = scanDirectory(MusicSource.Kuwo, "KuwoMusic/music");
		songs.addAll(list);

		list = scanDirectory(MusicSource.TTPod, "ttpod/song");
		songs.addAll(list);

		list = scanDirectory(MusicSource.BaiduMusic, "Baidu_music/download");
		songs.addAll(list);

		remoteCount = songs.size() - localCount;
		scanned = true;

		return false;
	}

	public final List<Song> getSongs() {
		return songs;
	}

	/**
	 * Removes only the first song with that id and reports whether one was found.
	 */
	public final boolean removeSong(int id) {
		boolean removed = false;
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i).ringId == id) {
				songs.remove(i);
				removed = true;
				break;
			}
		}
		return removed;
	}

	private List<Song> scanDirectory(MusicSource musicSource, String path) {
		// A missing directory is expected to make listFiles return null, which leaves the list
		// empty.
		String dir = StorageDirs.getDirectory(StorageDirs.DIR_ROOT) + "/" + path;

		List<Song> songs = new ArrayList<Song>();
		File[] files = FileUtils.listFiles(dir, new String[] { ".dat", ".mp3", ".flac", ".m4a", ".aac", ".ape" });
		if (files != null) {
			for (File file : files) {
				Song song = new Song();
				String filename = file.getAbsolutePath();
				// The id is built from the path's hash and is never positive, even for
				// Integer.MIN_VALUE, whose abs and negation both stay negative. A path whose hash
				// is 0 gets id 0.
				song.ringId = Math.abs(filename.hashCode()) * -1;
				String baseName = FileUtils.getFileBaseName(filename);
				parseSongInfo(musicSource, baseName, song);
				song.savedPath = filename;
				songs.add(song);
			}
		}
		return songs;
	}

	public enum MusicSource {
		DJDD, Kugou, Kuwo, QQMusic, TTPod, BaiduMusic
	}

	/**
	 * Splits the base name on "-". A name such as "-" splits into zero parts, so the song is left
	 * without a name. A name with no dash uses the whole name and the fixed local-scan label for
	 * every source.
	 */
	private void parseSongInfo(MusicSource musicSource, String baseName, Song song) {
		if (baseName == null) {
			return;
		}
		String[] split = baseName.split("-");
		if (split == null || split.length == 0) {
			return;
		}

		if (split.length == 1) {
			song.name = baseName;
			song.fallbackArtist = "本地扫描";
			song.sourceApp = AppConstants.APP_NAME;
		} else {
			switch (musicSource) {
			case DJDD:
				song.name = baseName;
				song.fallbackArtist = "本地扫描";
				song.sourceApp = AppConstants.APP_NAME;
				break;
			// Takes the text before the first '[' as the title, so "Artist-Title[x]" gives artist
			// "Artist" and name "Title". Parts after the second dash are ignored.
			case QQMusic:
				song.artist = split[0].trim();
				String tmpName = split[1].trim();
				int bracket = tmpName.indexOf('[');
				if (bracket != -1) {
					song.name = tmpName.substring(0, bracket);
				} else {
					song.name = tmpName;
				}
				song.sourceApp = "QQ音乐";
				break;
			case Kugou:
				song.artist = split[0].trim();
				song.name = split[1].trim();
				song.sourceApp = "酷狗音乐";
				break;
			case TTPod:
				song.artist = split[0].trim();
				song.name = split[1].trim();
				song.sourceApp = "天天动听";
				break;
			// Needs at least four parts and takes the third one as the title; a shorter name keeps
			// the whole base name and sets no artist.
			case BaiduMusic:
				if (split.length >= 4) {
					song.artist = split[0].trim();
					song.name = split[2].trim();
				} else {
					song.name = baseName;
				}
				song.sourceApp = "百度音乐";
				break;
			// Here the order is reversed: the first part is the title and the second is the
			// artist.
			case Kuwo:
				song.artist = split[1].trim();
				song.name = split[0].trim();
				song.sourceApp = "酷我音乐";
				break;
			}
		}
	}
}
