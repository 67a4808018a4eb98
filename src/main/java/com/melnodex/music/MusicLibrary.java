/*
 * Shared entry point for the playlist: it lists, removes and adds songs by calling DbManager,
 * which holds the data.
 */
package com.melnodex.music;

import com.melnodex.db.DbManager;
import com.melnodex.model.Song;

import java.util.List;

/**
 * 音乐库
 */
public class MusicLibrary {
	
	private static MusicLibrary instance;
	
	public static MusicLibrary getInstance(){
		if (instance == null) {
			instance = new MusicLibrary();
		}
		return instance;
	}

	public final List<Song> getSongs(){
		return DbManager.getInstance().getPlaylist();
	}
	
	public final boolean removeSong(int id){
		return DbManager.getInstance().removeSong(id);
	}
	
	public final boolean addSong(Song song){
		return DbManager.getInstance().addPlaylistSong(song);
	}
}
