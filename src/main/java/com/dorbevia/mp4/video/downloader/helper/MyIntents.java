/*
 * String keys for intent actions, extras and message types, each equal to its own field name. The
 * fields are static but not final, so they are not compile-time constants, and assigning one
 * anywhere changes the key seen by every reader.
 */
package com.dorbevia.mp4.video.downloader.helper;

public class MyIntents {
    public static String DOWNLOAD_TOAST = "DOWNLOAD_TOAST";
    public static String MAIN_ACTION = "MAIN_ACTION";
    public static String DOWNLOAD_ACTION = "DOWNLOAD_ACTION";
    public static String SERVICE_ACTION = "SERVICE_ACTION";
    public static String TYPE = "TYPE";
    public static String ID = "ID";
    public static String URL = "URL";
    public static String NAME = "NAME";
    public static String SIZE = "SIZE";
    public static String REFRESH = "REFRESH";

    public static String DATA_TYPE = "DATA_TYPE";
    public static String DATA = "DATA";
    public static String ERROR = "ERROR";
    public static String COUNT = "COUNT";

    public static String ADD_WAIT = "ADD_WAIT";
    public static String REMOVE_WAIT = "REMOVE_WAIT";

    public static String OPEN_HISTORY = "OPEN_HISTORY";
    public static String OPEN_BOOKMARKS = "OPEN_BOOKMARKS";
    public static String OPEN_SETTINGS = "OPEN_SETTINGS";

public static class Types {


}
}
