/*
 * Thin shared front for the recently played list, passing every read, removal, clear and save call
 * to the DbManager instance.
 */
package com.melnodex.music;

import com.melnodex.db.DbManager;
import com.melnodex.model.Song;
import com.melnodex.model.SongExtra;

import java.util.List;

public class MusicCatalog {
	
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is cleared.
	 */
	private static MusicCatalog instance = new MusicCatalog();

	public static MusicCatalog getInstance(){
		if (instance == null) {
			instance = new MusicCatalog();
		}
		return instance;
	}
	
	private MusicCatalog(){
		
	}
	
	public List<Song> getSongs(){
		return DbManager.getInstance().getRecent();
	}
	
	public final boolean removeSong(int id){
		return DbManager.getInstance().removeSongFromRecent(id);
	}

	public final boolean clearRecent(){
		return DbManager.getInstance().clearRecent();
	}
	
	public final boolean saveRecent(SongExtra sng){
		return DbManager.getInstance().saveRecent(sng);
	}
	
}
