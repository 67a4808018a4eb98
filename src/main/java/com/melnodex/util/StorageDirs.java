/*
 * Maps integer ids to folder paths and creates the folder before returning it. Most paths sit
 * under the external storage root, which is read once at class load. The playlist path comes from
 * the app's database location instead. EXTERNAL_SD_PATH is found by reading the system's
 * vold.fstab, and the result is cached in a static field.
 */
package com.melnodex.util;

import android.os.Environment;

import com.melnodex.dj.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class StorageDirs {
	public static final int DIR_ROOT = 0;
	public static final int DIR_HOME = 1;
	public static final int DIR_DOWNLOAD = 2;
	public static final int DIR_CACHE = 3;
	public static final int DIR_LYRIC = 4;
	public static final int DIR_PLAYLISTS = 5;
	public static final int SYSTEM_RINGTONE = 6;
	public static final int DIR_PLAYCACHE = 7;
	public static final int DIR_CRASH = 8;
	public static final int EXTERNAL_SD_PATH = 9; 
	public static final int DIR_SKIN = 10;
	
	private static String appDir = "/DJHiHi/";
	private static String audioDir = "/Audio/";
	private static String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static String externalSdPath = null;
    private static File voldFile = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator + "vold.fstab");
    private static ArrayList<String> mountEntries = new ArrayList<String>();
	
    /**
     * Keeps only lines that start with dev_mount, in file order. Throws IOException when the file
     * cannot be read.
     */
    private static void loadMountEntries() throws IOException {
        mountEntries.clear();
        
        BufferedReader reader;
        reader = new BufferedReader(new FileReader(voldFile));
        
        String line;
        while ((line = reader.readLine()) != null) {
        	if (line.startsWith("dev_mount")) {
        		mountEntries.add(line);
        	}
        }

        reader.close();
        mountEntries.trimToSize();
        return;
    }
    
	public static String getDirectory(int directoryID) {
		// An id outside the cases below leaves this empty string.
		String directoryPath = "";
		switch (directoryID) {
		case DIR_ROOT:
			directoryPath = sdRoot;
			break;
		case DIR_HOME:
			directoryPath = sdRoot + appDir;
			break;
		case DIR_DOWNLOAD:
			directoryPath = sdRoot + appDir + "Download/";
			break;
		case DIR_CACHE:
			directoryPath = sdRoot + appDir + "Data/";
			break;
		case DIR_LYRIC:
			directoryPath = sdRoot + appDir + "Lyrics/";
			break;
		case DIR_PLAYLISTS:
			// Taken from the app's database path for "playlist", not from external storage.
			directoryPath = App.getInstance().getApplicationContext().getDatabasePath("playlist").getPath();
			break;
		case SYSTEM_RINGTONE:
			directoryPath = sdRoot + audioDir + "Ringtone/";
			break;
		case DIR_PLAYCACHE:
			directoryPath = sdRoot + appDir + "PlayData/";
			break;
		case DIR_CRASH:
			directoryPath = sdRoot + appDir + "Crash/";
			break;
		case DIR_SKIN:
			directoryPath = sdRoot + appDir + "Skin/";
			break;
		case EXTERNAL_SD_PATH:
			if (externalSdPath == null) {
				// Set to "" before reading, so a failed or empty lookup is cached and the file is
				// not read again in this process. The path is the third tab-separated field of the
				// second dev_mount line. For fields dev_mount, sdcard, /mnt/ext_sd it is
				// "/mnt/ext_sd"; fewer lines or fields leave "". This case returns before the
				// folder-creation step below.
				externalSdPath = "";
				try {
					loadMountEntries();
				} catch (IOException e) {
					e.printStackTrace();
					return "";
				}
				if (mountEntries.size() > 1) {
					String [] fields = mountEntries.get(1).split("\t");
					if ( fields.length > 2) {
						externalSdPath = fields[2];
					}
				}
			}
			
			return externalSdPath;
		}
		
		// 目录不存在时创建
        File f = new File(directoryPath);
        
        if (!f.exists()) {
            f.mkdirs();
        }        	
        
		return directoryPath;
	}
}
