/*
 * Matches a song when its ringId equals the id given at construction, for any code that accepts an
 * ItemFilter<Song>.
 */
package com.melnodex.service;

import com.melnodex.model.Song;
import com.melnodex.util.filter.ItemFilter;

class SongIdFilter implements ItemFilter<Song> {
	private final int songId;
	
	final DownloadServiceProxy player;

	SongIdFilter(DownloadServiceProxy player, int songId) {
		this.player = player;
		this.songId = songId;
	}

	@Override
	public final boolean matches(Song item) {
		return item.ringId == songId;
	}
}
