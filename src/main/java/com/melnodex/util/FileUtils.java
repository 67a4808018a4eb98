/*
 * Static helpers for path strings and the file system: reading names and extensions, measuring,
 * copying, moving, deleting and listing files. Many of them return false, null, 0 or an empty
 * string on bad input or failure rather than throwing, and copy errors are printed, not rethrown.
 * Directory listings are narrowed through ExtensionFilter or RegexFilter, and getDirSize builds on
 * listFiles.
 */
package com.melnodex.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileUtils {

	/**
	 * 50 * 1024 * 1024 = 52428800 bytes, i.e. 50 MiB.
	 */
	public static final int MIN_SD_SPACE = 50 * 1024 * 1024;
	
	/**
	 * Matches names ending in a bracketed number before an extension of 3 or 4 characters. For
	 * "song(2).mp3", group 1 is "song" and group 2 is ".mp3".
	 */
	private static final Pattern duplicateNamePattern = Pattern.compile("(.*)\\(\\d+\\)(\\..{3,4})$");
	
	public static String removeExtension(String path) {
		// Cuts at the last dot anywhere in the string and returns "" when there is none: "a/b.mp3"
		// gives "a/b", and "readme" gives "".
		int end = path.lastIndexOf(".");

		return end != -1 ? path.substring(0, end) : "";
	}
	
	public static String getExtension(String path) {
		String extension = null;
		
		if (!TextUtils.isEmpty(path)) {
			int lastDotIndex = path.lastIndexOf(".");
			if (lastDotIndex != -1) {
				// Returns the text after the last dot, without the dot, e.g. "mp3". It returns
				// null for an empty path, a path with no dot, or a trailing dot.
				String lastName = path.substring(lastDotIndex + 1, path.length());
				if (!TextUtils.isEmpty(lastName)) {
					extension = lastName;
				}
			}
        }
		
		return extension;
	}

	public static String getParentDir(String path) {
		// "/sd/a.mp3" gives "/sd". A path with no separator gives "".
		int end = path.lastIndexOf(File.separator);

		return end != -1 ? path.substring(0, end) : "";
	}

	public static long getFileSize(String filePath) {
		long size = 0;
		if (!StringUtil.isEmpty(filePath)) {
			File file = new File(filePath);
			// File.length() gives 0 for a missing file, so absent and empty files both report 0.
			size = file.length();
		}
		return size;
	}
	
	public static long getDirSize(String dirPath) {
		if (StringUtil.isEmpty(dirPath)) {
			return 0;
		}
		
		long totalSize = 0;
		// Sums only the direct entries of the directory, without recursion. The result is 0 when
		// the path is empty or is not a directory.
		File [] files = listFiles(dirPath);
		if (files != null) {
			
			for (File file : files) {
				totalSize += file.length();
			}
		}
		
		return totalSize;
	}
	
	public static boolean copyFile(String src, String dest) {
		File srcFile = new File(src);
		File destFile = new File(dest);
		return copyFile(srcFile, destFile);
	}

	public static boolean copyFile(File src, File dest) {
		// Returns false at once when the source is missing. An existing destination is
		// overwritten.
		boolean result = src.exists();
		
		if (result) {
			int bytesRead = 0;
			byte[] buffer = new byte[2048];

			FileInputStream is = null;
			FileOutputStream os = null;

			try {
				is = new FileInputStream(src);
				os = new FileOutputStream(dest);			
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}

			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				// Both streams go to IoUtil.closeQuietly here, on success and on failure alike.
				IoUtil.closeQuietly(is, os);
			}
		}

		return result;
	}

    public static boolean moveFile(String src, String dest) {
        return renameFile(src, dest, true);
    }
	
	public static boolean renameFile(String from, String to, boolean failGracefully) {
		if (StringUtil.isEmpty(from) || StringUtil.isEmpty(to)) {
			return false;
		}

		boolean result = false;

		File fromFile = new File(from);
		// Only an existing regular file is moved; a directory or a missing source returns false.
		// The target's parent folders are made first, since File.renameTo does not create them.
		if (fromFile.exists() && fromFile.isFile()) {
			File parentPath = new File(getParentDir(to));
			if (!parentPath.exists()) {
				parentPath.mkdirs();
			}

			result = fromFile.renameTo(new File(to));
		}

		return result;
	}
	
	public static String getFileBaseName(String filePath) {
		String baseName = filePath;
		
        if (!TextUtils.isEmpty(baseName)) {
            int lastSlashIndex = baseName.lastIndexOf(File.separator);
            // Strips the folder and the extension only when a separator sits after index 0 and is
            // not the last character. "/sd/DJ/song.mp3" gives "song" and "/sd/readme" gives "",
            // while "song.mp3" and "/song.mp3" come back unchanged.
            if (lastSlashIndex > 0 && (lastSlashIndex != baseName.length()-1)) {
            	baseName = removeExtension(baseName.substring(lastSlashIndex + 1, baseName.length()));
            } 
        }	
        
        return baseName;
	}
	
	public static boolean fileExists(String filePath) {
		boolean result = false;
        if (!StringUtil.isEmpty(filePath)) {
        	try {
                File f = new File(filePath);
                
                if (f.exists()) {
                	result = true;
                } else {
                	result = false;
                }
            }catch (Exception e) {
                // if we get an exception, we default to false
                result = false;
            }             
        }
        
        return result;
	}
	
    public static boolean deleteRecursively(String fileOrDirectory) {
    	boolean result = false;
    	
    	File dir = new File(fileOrDirectory);
    	// A path that does not exist counts as deleted. Directories are emptied depth-first, and
    	// the first child that cannot be removed stops the walk with false, leaving the remaining
    	// entries in place.
    	if (!dir.exists()) {
    		result = true;
    	} else {
	        if (dir.isDirectory()) {
	            String[] children = dir.list();
	            if (children == null) {
	                return false;
	            }
	            for (String child : children) {
	                boolean success = deleteRecursively(fileOrDirectory + File.separator + child);
	                if (!success) {
	                    return false;
	                }
	            }
	        }
	        
	        result = dir.delete();
    	}

       return result; 
    }	
	
    public static boolean deleteDirContents(String dirPath) { 
    	// Starts as true, so a missing path succeeds. The directory itself is kept, but a path
    	// naming a plain file deletes that file.
    	boolean result = true;
    	
    	File dir = new File(dirPath);
    	if (dir.exists()) {
	        if (dir.isDirectory()) {
	            String[] children = dir.list();
	            if (children == null) {
	                return false;
	            }
	            for (String child : children) {
	                boolean success = deleteRecursively(dirPath + File.separator + child);
	                if (!success) {
	                	result = false;
	                    break;
	                }
	            }
	        } else {
		       result = dir.delete(); 
	        }
	    }

       return result; 
    }  

    
	public static boolean ensureDirectory(String path) {

		boolean result = false;

		File dir = new File(path);
		// Returns false when a plain file already occupies the path, since mkdirs cannot create a
		// directory there.
		if (dir.exists() && dir.isDirectory()) {
			result = true;
		} else {
			result = dir.mkdirs();
		}

		return result;
	}
    
    public static File[] listFiles(String path) {
    	return listFiles(path, null);
    }

	public static File[] listFiles(String path, String[] extensions) {
		File[] result = null;
		
		File dir = new File(path);
		// Returns null when the path is not a directory. A null extensions array lists every
		// entry.
		if (dir.isDirectory()) {
			result = extensions == null ? dir.listFiles() :  dir.listFiles(new ExtensionFilter(extensions));
		} 

		return result;
	}
	
    public static File[] listFiles(String path, String regex, String except) {
    	File[] result = null;
    	
        File directory = new File(path);
        if (directory.isDirectory()) {
            // Names must match regex in full. An empty or null except turns exclusion off.
            result = directory.listFiles(new RegexFilter(regex, except));
        }
        return result;
    }    
}
