/*
 * Debug-gated logging helpers, plus static ad configuration values that other classes read. log
 * and logWithTag do nothing unless DEBUG is true. When it is true, they pass the message to
 * logLongMessage, which splits it into 80-character pieces and writes each at error level, so a
 * long message appears as several consecutive log lines.
 */
package com.dorbevia.mp4.video.downloader;

import android.util.Log;

import java.util.ArrayList;

public class AppConfig {
    public static final String TAG = AppConfig.class.getSimpleName();
    public static boolean DEBUG = false;

    public static void log(String message)
    {
        if (AppConfig.DEBUG)
        {
            logLongMessage(TAG, message);

        }
    }

    public static void logWithTag(String tag, String message)
    {
        if (AppConfig.DEBUG)
        {
            logLongMessage(tag, message);
        }
    }

    /**
     * Cuts data into consecutive pieces of chunkSize characters, with the last piece holding
     * whatever remains; an empty string gives an empty list. Example: "abcdefghij" with size 4
     * yields "abcd", "efgh", "ij", while an 8-character string yields exactly two chunks with no
     * empty piece at the end.
     */
    public static ArrayList<String> splitIntoChunks(String data, int chunkSize)
    {
        ArrayList<String> items = new ArrayList<String>();
        int len = data.length();
        int remainingchars = len;
        int startindex = 0;
        int endindex = 0;
        while(remainingchars != 0)
        {
            if(remainingchars >= chunkSize)
            {
                startindex = endindex;
                endindex = chunkSize + endindex;
                remainingchars -= chunkSize;
            } else
            {
                startindex = endindex;
                endindex = data.length();
                remainingchars = 0;
            }
            items.add(data.substring(startindex, endindex));
        }
        return items;
    }

    public static ArrayList<String> splitIntoLogChunks(String data)
    {
        int splitsize = 80;
        return splitIntoChunks(data,splitsize);
    }

    public static void logLongMessage(String tag, String message)
    {
        ArrayList<String> messages = splitIntoLogChunks(message);
        for(int i = 0; i < messages.size(); i++)
        {
            if (AppConfig.DEBUG)
            {
                Log.e(tag, messages.get(i));
            }
        }
    }

    public static String START_APP_DEV_ID = "YOUR_STARTAPP_DEVELOPER_ID";
    public static String START_APP_APP_ID = "YOUR_STARTAPP_APP_ID";

    public static String FB_PLACEMENT_ID_1 = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static String FB_PLACEMENT_ID_2 = "YOUR_FACEBOOK_PLACEMENT_ID_2";
}
