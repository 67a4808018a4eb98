/*
 * Downloader's handler message kinds; each ordinal becomes the message's what code.
 */
package com.melnodex.download;

enum MessageType{
	STATE_CHANGED,
	PROGRESS_REPORT,
	FILELENGTH_REPORT,
	ERROR;
}
