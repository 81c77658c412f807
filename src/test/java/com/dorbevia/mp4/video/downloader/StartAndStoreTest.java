/*
 * Robolectric tests that drive the real app code: splash routing across repeated launches, the
 * download store behind JsonHelper and App.downloadsJsonFile, the status broadcasts in Mp4Service
 * that rewrite that store, and the bookmark and history providers queried both through a
 * ContentResolver and through their DatabaseHelper classes. Every test starts from
 * TestSupport.reset(), because preference, task-map and Picasso singletons outlive a single test
 * in the same JVM.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorbevia.mp4.video.downloader.down.DownloadItem;
import com.dorbevia.mp4.video.downloader.down.JsonHelper;
import com.dorbevia.mp4.video.downloader.helper.BookmarkProvider;
import com.dorbevia.mp4.video.downloader.helper.HistoryProvider;
import com.dorbevia.mp4.video.downloader.helper.util.Util;
import com.dorbevia.mp4.video.downloader.model.History;
import com.matsuhiro.android.download.DownloadTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start routing, the JSON download store and the two content providers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndStoreTest {

    @Before
    public void setUp() throws Exception {
        // Clears the preference singleton, the running-task map and App.busy, and installs a
        // Picasso whose downloader always throws, so one test's state cannot leak into the next.
        TestSupport.reset();
    }

    /**
     * Each call runs a new SplashActivity through setup() on the same app state, checks it
     * finished itself, and returns the class of the activity it started.
     */
    private Class<?> splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return classOf(shadowOf(splash).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // An unknown class name turns into an AssertionError, so the test fails instead of
            // getting null.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void splashOpensIntroOnceThenStart() {
        // Only the first launch opens the intro; the next launches go straight to StartActivity.
        assertEquals(Intro.class, splashOpens());
        assertEquals(StartActivity.class, splashOpens());
        assertEquals(StartActivity.class, splashOpens());
    }

    @Test
    public void jsonStoreInsertsUpdatesListsAndRemoves() throws Exception {
        // Record 7 holds 250 of 1000 bytes; its name "a" is read back under the key "dash", and
        // its extension comes from the JSON info string.
        JsonHelper.insertItem(7, "http://127.0.0.1/a.mp4", "a", "{\"extension\":\".mp4\"}", "DATA_VIDEO",
                "/tmp/dl", "STATUS_IN_PROGRESS", 250, 1000);
        JsonHelper.insertItem(8, "http://127.0.0.1/b.mp3", "b", "{}", "DATA_AUDIO", "/tmp/dl", "STATUS_QUEUED", 0, 0);

        JSONObject stored = JsonHelper.getItem(7);
        assertEquals("a", stored.getString("dash"));
        // The JSONObject from getItem is edited and passed back whole to updateItem.
        stored.put("data_status", "STATUS_COMPLETED");
        stored.put("data_downloaded", 1000);
        JsonHelper.updateItem(stored);

        ArrayList<DownloadItem> items = JsonHelper.listItems();
        assertEquals(2, items.size());
        // The order of listItems is not relied on, so the item with id 7 is picked by id.
        DownloadItem a = items.get(items.get(0).getId() == 7 ? 0 : 1);
        assertEquals("STATUS_COMPLETED", a.getStatus());
        // 1000 downloaded of 1000 total is expected to give a progress of 100.
        assertEquals(100, a.getProgress());
        assertEquals(".mp4", a.getExtension());
        assertEquals("http://127.0.0.1/a.mp4", a.getUrl());

        JsonHelper.removeItem(7);
        assertNull(JsonHelper.getItem(7));
        assertEquals(1, JsonHelper.listItems().size());
    }

    @Test
    public void corruptJsonStoreIsDropped() {
        // A record with only _id is treated as corrupt: the list comes back empty and the file is
        // deleted.
        Util.writeToFile(App.downloadsJsonFile, "{\"1\": {\"_id\": 1}}");
        assertTrue(JsonHelper.listItems().isEmpty());
        assertFalse(App.downloadsJsonFile.exists());
        assertNull(JsonHelper.getItem(1));
    }

    @Test
    public void statusUpdatesKeepRecordsThatLackOptionalKeys() throws Exception {
        // Record 1 has no "dash" key; unlike the corrupt case, it must survive both status updates
        // without the store being dropped.
        Util.writeToFile(App.downloadsJsonFile, "{\"1\": {\"_id\": 1, \"data_download_url\": \"http://127.0.0.1/a.mp4\", \".json\": \"{}\","
                + " \"data_type\": \"DATA_VIDEO\", \"data_path\": \"/tmp/dl\", \"data_status\": \"STATUS_IN_PROGRESS\","
                + " \"data_downloaded\": 5, \"data_total\": 10}}");
        JsonHelper.insertItem(2, "http://127.0.0.1/b.mp4", "b", "{}", "DATA_VIDEO", "/tmp/dl", "STATUS_COMPLETED", 10, 10);
        assertEquals(2, JsonHelper.listItems().size());
        DownloadItem a = new DownloadItem();
        a.setId(1);
        // The item carries only id 1, which is enough for its status to reach record 1.
        Mp4Service.broadcastItemStatus(a, "STATUS_PAUSED", null);
        assertEquals("STATUS_PAUSED", JsonHelper.getItem(1).getString("data_status"));
        // The task is never executed, so its null listener is never called; only its id and the
        // error text feed the status update.
        Mp4Service.broadcastTaskStatus(new DownloadTask(App.context, 1, "http://127.0.0.1/a.mp4", "a", "/tmp/dl", ".mp4",
                "DATA_VIDEO", null, false, 0), "STATUS_FAILED", "HTTP 404");
        assertEquals("STATUS_FAILED", JsonHelper.getItem(1).getString("data_status"));
        // Both records remain, and record 2 keeps its own status.
        assertEquals(2, JsonHelper.listItems().size());
        assertEquals("STATUS_COMPLETED", JsonHelper.getItem(2).getString("data_status"));
    }

    private static int count(ContentResolver resolver, Uri uri) {
        // The cursor is closed before returning so repeated counts do not leave it open.
        Cursor cursor = resolver.query(uri, new String[]{"_id", "title", "url"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void bookmarkProviderIsSeededAndEditable() {
        ContentResolver resolver = App.context.getContentResolver();
        // A fresh database starts with nine seeded bookmarks.
        assertEquals(9, count(resolver, BookmarkProvider.BOOKMARK_URI));

        ContentValues values = new ContentValues();
        values.put("url", "http://127.0.0.1/page");
        values.put("title", "Local");
        Uri row = resolver.insert(BookmarkProvider.BOOKMARK_URI, values);
        assertEquals(10, count(resolver, BookmarkProvider.BOOKMARK_URI));
        // The row id is the last path segment of the URI that insert returned.
        assertEquals(1, resolver.delete(BookmarkProvider.BOOKMARK_URI, "_id=?", new String[]{row.getLastPathSegment()}));

        BookmarkProvider.DatabaseHelper helper = new BookmarkProvider.DatabaseHelper(App.context);
        assertEquals(9, helper.getBookmarks().size());
        resolver.insert(BookmarkProvider.BOOKMARK_URI, values);
        // After a tenth row is added, upgrading from 1 to 2 rebuilds the table with only the seed,
        // so the count is nine again.
        helper.onUpgrade(helper.db, 1, 2);
        assertEquals("the upgrade seeds the new table", 9, helper.getBookmarks().size());
    }

    @Test
    public void historyProviderStoresAndSearchesFiveNewest() {
        ContentResolver resolver = App.context.getContentResolver();
        for (int i = 0; i < 7; i++) {
            ContentValues values = new ContentValues();
            values.put("url", "http://127.0.0.1/video" + i);
            values.put("title", "Video " + i);
            resolver.insert(HistoryProvider.HISTORY_URI, values);
        }
        ContentValues other = new ContentValues();
        other.put("url", "http://127.0.0.1/news");
        other.put("title", "News");
        Uri row = resolver.insert(HistoryProvider.HISTORY_URI, other);
        assertEquals(8, count(resolver, HistoryProvider.HISTORY_URI));

        HistoryProvider.DatabaseHelper helper = new HistoryProvider.DatabaseHelper(App.context);
        // Seven rows match "video" but only five come back, so search results are capped at five.
        assertEquals(5, helper.searchHistory("video").size());
        // "NEWS" finds "News", so the search ignores case.
        List<History> news = helper.searchHistory("NEWS");
        assertEquals(1, news.size());
        assertEquals("http://127.0.0.1/news", news.get(0).url);

        resolver.delete(HistoryProvider.HISTORY_URI, "_id=?", new String[]{row.getLastPathSegment()});
        assertEquals(7, count(resolver, HistoryProvider.HISTORY_URI));
        assertTrue(helper.searchHistory("news").isEmpty());
        helper.onUpgrade(helper.db, 1, 2);
        // Unlike bookmarks, history is left empty after the upgrade.
        assertTrue(helper.searchHistory("video").isEmpty());
    }
}
