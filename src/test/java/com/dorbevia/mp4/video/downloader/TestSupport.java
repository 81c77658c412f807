package com.dorbevia.mp4.video.downloader;

import android.net.Uri;

import com.dorbevia.mp4.video.downloader.helper.PreferenceManager;
import com.matsuhiro.android.download.Maps;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Resets the process-wide singletons that outlive one Robolectric test, and keeps Picasso's
 * favicon requests off the network.
 */
public class TestSupport {

    public static void reset() throws Exception {
        Field instance = PreferenceManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Maps.tasks.clear();
        App.busy = false;
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(App.context).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("no network in tests: " + uri);
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this JVM
        }
    }
}
