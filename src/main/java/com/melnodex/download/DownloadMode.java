/*
 * Bitmask modes for whether a task caches, downloads or both; fromValue falls back to Download for
 * any unknown value.
 */
package com.melnodex.download;

public enum DownloadMode{
	Cache(0x01),//仅仅缓存
	Download(0x02),//仅仅下载
	CAndD(0x01 | 0x02);//缓存并下载
	
    private int value;
	
	public static DownloadMode fromValue(int val){
		if(val == 0x01)
			return DownloadMode.Cache;
		else if(val == 0x02)
			return DownloadMode.Download;
		else if(val == (0x01 | 0x02))
			return DownloadMode.CAndD;
		else
			return DownloadMode.Download;
	}
	
	public long getValue(){
		return this.value;
	}
	
	public boolean includes(TaskFlag flag) {
		byte val = flag.getValue();
		// Every bit of the flag must be set: CAndD 3 & DOWNLOAD 2 == 2 is true, while Cache 1 & 2
		// == 0 is false.
		return (this.value & val) == val;
	}

	private DownloadMode(int value) {
		this.value = value;
	}
	
}
