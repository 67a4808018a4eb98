/*
 * Holds the app's shared constants: its display name and slogan, event names, preference and
 * config keys, format and chapter-state codes, storage limits, context-menu labels and the Chinese
 * messages shown to users. The only logic is string concatenation, which runs when the class is
 * initialized. Fields declared without final, such as APP_NAME and most TIP_ strings, are plain
 * public static variables that any caller can reassign at run time.
 */
package com.melnodex.util;

public class AppConstants {
    
    /**
     * Not final, so it can be reassigned, but the strings below that embed it copy its value once,
     * when the class is initialized.
     */
    public static String APP_NAME = "DJ嗨嗨";
    public static String APP_SLOGAN = "超清音质，海量资源，极速更新，免费收听";
    
    /**
     * Event names. Go by the value, not the constant name: UMENGEVENT_HOST_TEST holds
     * CurPosition_Duration.
     */
    public static final String UMENGEVENT_PLAY = "Play";
    public static final String UMENGEVENT_DOWNLOAD = "Download";
    public static final String UMENGEVENT_PLAY_LOCAL_COUNT = "PlayLocalCount";
    public static final String UMENGEVENT_HEADSET_COUNT = "HeadsetCount";
    public static final String UMENGEVENT_HOST_TEST = "CurPosition_Duration";
    
    /**
     * Keys under which settings are stored. Changing a value leaves anything saved under the old
     * key unreachable.
     */
    public static final String SP_SUPPORT_FORMAT = "sp_support_format";
    public static final String SP_SUPPORT_MEDIA = "sp_support_media";
    public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";
    
    public static final String SP_PLAY_MODE = "sp_play_mode";
    public static final String SP_FIRST_INSTALL_DAY = "sp_first_install_day";
	public static final String SP_CUR_SKIN = "sp_cur_skin";
	public static final String SP_SKIN_TIP_CNT = "sp_skin_tip_cnt";
    public static final String SP_HEADPHONE_CONTROL = "sp_headphone_control";
    public static final String SP_PUSH_SERVICE_CONTROL = "sp_push_service_control";	
    public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";	
    public static final String SP_NIGHT_MODEL = "sp_night_model"; // 夜间模式key
    public static final String SP_USER_SEX = "sp_user_sex";

    
	public static final String CONF_COPYRIGHT = "copyright";
	public static final String CONF_SHORTCUT = "shortcut";
    
	
	/**
	 * Placeholder titles for a missing field: unknown song, unknown artist and unknown album.
	 */
	public static String UNKNOWN_SONG = "未知歌曲";
	public static String UNKNOWN_ARTIST = "未知歌手";
	public static String UNKNOWN_ALBUM = "未知专辑";
	
	public static final int DI_DOWNLOAD_BOOK_DEL = 1;
	
	/**
	 * Four consecutive integer codes, for AAC, MP3, WMA and for no supported format. They are
	 * declared in ascending numeric order.
	 */
	public static final int SUPPORT_AAC = 134217729;
	public static final int SUPPORT_MP3 = 134217730;
	public static final int SUPPORT_WMA = 134217731;
	public static final int SUPPORT_NONE = 134217732;	
	
	public static final String SUCCESS = "Success";
	
	public static final int AVIALABLE_MIN_SPACE = 10;
	public static final int SPACE_LIMIT = 15;
    
	
    public static String NO_DETAIL_SUMMARY_TIP = "详情简介：暂无";
    public static final String ImageLoader_Cache_Path = "/Android/data/com.shoujiduoduo.dj/cache/";

    
    /**
     * These two keys lack the sp_ prefix used by most keys above, so their stored values sit under
     * save_dir and save_dir_parent.
     */
    public static final String SP_USER_DOWNLOAD_PATH = "save_dir";
    public static final String SP_USER_DOWNLOAD_PARENT_PATH = "save_dir_parent";
    public static final String SP_DEL_DL_WITH_FILE = "sp_del_download_with_file";
    
    /**
     * This is the broadcast action Android launchers accept for adding a home-screen shortcut.
     * duplicate is the extra that says whether a second copy may be created.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    public static final String CREATED_SHORCUT = "created_shortcut";
    
    public static String PARAM_KEY_ID = "id";
    public static String PARAM_KEY_TITLE = "title";
    public static String SP_LAUNCH_TIME = "";
	
	public static final String CONTEXT_MENU_TITLE = "更多操作";
	public static final String CONTEXT_MENU_DOWNLOAD = "下载";
	public static final String CONTEXT_MENU_FAV = "收藏";
	public static final String CONTEXT_MENU_SHARE = "分享";
	public static final String CONTEXT_MENU_DELETE = "删除";
	public static final String CONTEXT_MENU_DELETEALL = "删除全部";
	
	
	/**
	 * Chapter states in ascending order: 0 normal, 1 loading, 2 finished.
	 */
	public static final int CHAPTER_NOR = 0;
	public static final int CHAPTER_LOAD = 1;
	public static final int CHAPTER_FINISH = 2;
	
	// 没有SD卡提示信息
	public static String TIP_NO_SDCARD_PLAY = "抱歉，" + APP_NAME + "无法正常播放，请检查您的SD卡。";
	/**
	 * Like the line above, these join APP_NAME at class initialization, so reassigning APP_NAME
	 * afterwards leaves these messages unchanged.
	 */
	public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，" + APP_NAME + "无法正常下载，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_INIT = "抱歉，" + APP_NAME + "无法正常启动，请检查您的SD卡。";
    public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
	public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
	public static String TIP_NOT_SUPPORT = "非常抱歉, 暂不支持在您的设备上播放该类型文件";
	public static String TIP_FILE_NOT_FOUND = "您播放的文件不存在，请重新下载~";
	public static String TIP_FILE_DAMAGE = "文件不完整或已损坏，请重新下载";
	
	public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";
	public static String TIP_UNKNOWN_ERROR = "未知错误，错误码：";
	/**
	 * Both strings start with a space, which separates them from whatever text is placed before
	 * them.
	 */
	public static String TIP_START_DOWNLOAD = " 开始下载";
	public static String TIP_FINISH_DOWNLOAD = " 下载完成";
	public static String TIP_PLAYED_CHAPTER = "播放到";
	
	public static String TIP_INIT_TIME = "00:00";
	public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
	public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";
	public static String TIP_PLAYING_NONE = "没有正在播放的列表，去分类看看吧。";
	public static String TIP_DOWNLOAD_NONE = "您还木有下载任何作品，快去试试吧";
	public static String TIP_FAVORITE_NONE = "您还木有收藏任何作品，快去试试吧";
	public static String TIP_HISTORY_NONE = "播放以后，这里会记录您的播放历史，长按删除";
	public static String TIP_LOCAL_NONE = "您在酷狗，酷我，QQ音乐里面下载的歌曲，会出现在这里";
	public static String TIP_CLEAR_HISTORY = "清空搜索记录";
	public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
	public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
	public static String TIP_NO_SDCARD = "未安装SD卡";
	/**
	 * Messages for an out-of-range sleep timer. The first says the time must exceed 1 minute, the
	 * second that it must be under 24 hours.
	 */
	public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
	public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
	public static String TIP_CANCEL_CLOCK_EXIT = "定时退出已取消";
	/**
	 * These are the two halves of one message, "set successfully, <app> will exit in" and
	 * "minutes", with a minute count placed between them.
	 */
	public static String TIP_CANCEL_SLEEP_BEFORE = "设置成功，" + APP_NAME + "将于";
	public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
	public static String TIP_NIGHT_MODEL = "夜间模式";
	public static String TIP_DAY_MODEL = "日间模式";
	public static String TIP_NO_SUMMARY = "简介详情：暂无~";
	public static String TIP_NOTICE_NET = "请注意您的流量哦~";
    public static String TIP_FOLDER_EXISTS = "此文件夹已存在，命名失败!";
    public static String TIP_CHOSE_FOLDER = "请选择存放的文件夹!";
    public static String TIP_FOLDERNAME_NO_SPACE = "请选择存放的文件夹!";
    public static String TIP_INPUT_FOLDERNAME = "请输入文件夹名称!";
    public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";
}
