/*
 * Turns a song's JSON object into a Song, with one parser per source; Network is the only
 * constant.
 */
package com.melnodex.request.parser;

import com.melnodex.model.Song;
import com.melnodex.parser.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of songs by where they come from.
 */
public enum DataSource implements JsonParser<Song> {
    /**
     * One song of a list-server answer; Id is required, the other fields may be absent.
     */
    Network {
        @Override
        public Song parse(JSONObject json) throws JSONException {
            Song song = new Song();
            // getInt throws JSONException when Id is missing or not a number, so the whole song
            // fails to parse.
            song.ringId = json.getInt("Id");
            song.name = json.optString("Name");
            song.artist = json.optString("Artist");
            // The keys read with opt are optional: an absent one takes the opt default instead of
            // throwing.
            song.fallbackArtist = json.optString("User");
            song.duration = json.optInt("Duration");
            song.fileSize = json.optLong("Size");
            song.popularity = json.optInt("Hot");
            song.quality = json.optInt("Bitrate");
            song.path = json.optString("Path");
            return song;
        }
    }
}
