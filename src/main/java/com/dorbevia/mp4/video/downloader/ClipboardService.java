/*
 * Background service that watches the clipboard and opens the add-download screen when copied text
 * looks like a download link. Each start command registers the clipboard listener, onDestroy
 * unregisters it, and a low-memory callback stops the service. When the primary clip changes,
 * checkClipboard reads the first item's text and matches it against the extension list from Util.
 * If Util also accepts the text as a URL, it starts AddDownloadActivity with the URL and a file
 * name.
 */
package com.dorbevia.mp4.video.downloader;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.util.Util;

public class ClipboardService extends Service {


    /**
     * Started-only service; binding returns no binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
        super.onDestroy();
    }

    /**
     * Under memory pressure the service stops itself, which also runs onDestroy and removes the
     * listener.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        stopSelf();
    }

    /**
     * Each start command registers the listener once, replacing an earlier registration.
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(clipboardListener);
        clipboard.addPrimaryClipChangedListener(clipboardListener);
        AppConfig.log("Clipboard manager added");
        return START_STICKY;
    }


    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    checkClipboard();
                }

            };


    private void checkClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            ClipDescription desc = clip.getDescription();
            if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                try {
                    String url = clip.getItemAt(0).getText().toString();
                    AppConfig.log("new change detected in clipboard " + url);
                    // only the first matching extension is checked
                    for (String ext : Util.getExtensions()) {
                        if (url.contains(ext)) {
                            AppConfig.log("IT was a valid url 2 " + Util.isValidUrl(url));

                            if (Util.isValidUrl(url)) {
                                AppConfig.log("IT was a valid url");
                                Intent intent = new Intent(App.context, AddDownloadActivity.class);
                                // Needed because the activity is started from a service rather
                                // than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(MyIntents.URL, url);
                                intent.putExtra(MyIntents.NAME, Uri.parse(url).getLastPathSegment());
                                App.context.startActivity(intent);
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                    // Any failure while reading the clip, such as an item without text, is logged
                    // here and otherwise ignored.
                    AppConfig.logWithTag("AppService", "Exception in  performClipboardCheck " + e.getLocalizedMessage());
                }

            }
        }
    }
}
