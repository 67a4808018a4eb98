/*
 * Holds process-wide mutable static settings that other code reads and writes directly, without
 * synchronization; the filters start empty, the flags start false and the numbers start at zero.
 */
package com.melnodex.request;

import java.util.HashSet;

public class AppConfig {


    public static boolean SEND_HEADSET_MSG = false; // 有线耳机广播
    public static HashSet<Integer> FILTER_BOOKS = new HashSet<>(); // 屏蔽书籍
    public static String FILTER_BOOKTEXT[] = new String[0]; // 屏蔽书籍的文字
    public static boolean HAS_FILTER = false;
    public static long FILTER_EXPIRE_TIME = 0; // 过滤信息过期时间
    public static int CLOCK_EXIT_MODE = 0; // 闹钟退出模式
    public static int CLOCK_EXIT_VALUE = 0; // 闹钟退出值
    public static String CUR_SRC = ""; //当前源
    public static int CurTabIdx = 0;    //当前停留的主页 tab
}
