/*
 * Error kinds a player can report, covering playback, storage, file, network and parameter
 * failures.
 */
package com.melnodex.media;

public enum PlayerError
{
    RETRY_FAILED,
    MediaPlayer_Error,
    SD_Error,
    Not_Enough_Space,
    File_NotFound,
    FileType_NotSupported,
    NETWORK_UNAVAILABLE,
    UNKOWN_FILE_LENGTH,
    PROTOCOL_ERROR,
    OPEN_CONNECTION_ERROR,
    DOWNLOAD_WEB_ERROR,
    FILE_IO_ERROR,
    DOWNLOAD_IO_ERROR,
    GET_NETSTREAM_ERROR,
    PARAM_ERROR
}
