package com.dorbevia.mp4.video.downloader;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dorbevia.mp4.video.downloader.down.DownloadItem;
import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    public static Context context;
    public static App instance;
    /**
     * Set while a file is being deleted; the downloads action menu stays closed meanwhile.
     */
    public static boolean busy = false;
    /**
     * The JSON store of the downloads, read and written by JsonHelper.
     */
    public static File downloadsJsonFile;
    private static int waitingCount = 0;
    static final String CHANNEL = "downloads";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        downloadsJsonFile = new File(getFilesDir(), "downloads.json");
        if (PreferenceManager.getInstance().isCheckClipboard()) {
            startService(new Intent(this, ClipboardService.class));
        }
    }

    /**
     * The download folder setting as an absolute path; a relative name such as "Download" is a
     * folder of the external storage's public directories.
     */
    public static String getDownloadPath(Context context) {
        File folder = new File(PreferenceManager.getInstance().getDownloadPath());
        if (!folder.isAbsolute()) {
            folder = Environment.getExternalStoragePublicDirectory(folder.getPath());
        }
        return folder.getAbsolutePath();
    }

    /**
     * Asks the downloads list to reload itself from the JSON store.
     */
    public static void refreshDownloads() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MyIntents.REMOVE_WAIT));
    }

    public static void setWaitingCount(int count) {
        waitingCount = count;
    }

    /**
     * Keeps one notification up to date: the message when one is given, else the counts of
     * running, completed and waiting downloads.
     */
    public static void notifyDownloadsChanged(ArrayList<DownloadItem> items, String message) {
        int running = 0, completed = 0;
        for (DownloadItem item : items) {
            if ("STATUS_IN_PROGRESS".equals(item.getStatus()) || "STATUS_QUEUED".equals(item.getStatus()))
                running++;
            else if ("STATUS_COMPLETED".equals(item.getStatus()))
                completed++;
        }
        String text = message != null ? message
                : context.getString(R.string.downloads_status, running, completed, waitingCount);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.idm_app_name), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.idm_app_name))
                .setContentText(text)
                .build());
    }
}
