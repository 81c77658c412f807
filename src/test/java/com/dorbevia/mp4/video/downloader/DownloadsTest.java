/*
 * Robolectric tests of the download flow against a real local HTTP server. Links found on a page,
 * the add-download screen and the clipboard start Mp4Service, whose tasks write into a temporary
 * folder set as the download path. The downloads list, its action sheet and the notification are
 * then checked against the stored records. Robolectric runs no started service, so runService
 * builds Mp4Service from the next intent the app started for it. Because downloads run on
 * background threads and report back through the main looper, until polls a condition while idling
 * that looper. The server's files, recorded Range headers and released flag are shared between the
 * test thread and the server's threads.
 */
package com.dorbevia.mp4.video.downloader;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorbevia.mp4.video.downloader.down.DownloadItem;
import com.dorbevia.mp4.video.downloader.down.JsonHelper;
import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.PreferenceManager;
import com.dorbevia.mp4.video.downloader.helper.util.Util;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.Maps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from a page, by hand, from the clipboard, and the downloads list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    interface Check { boolean ok(); }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    File folder;
    HttpServer server;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Range headers in arrival order, stored as "path header", so a test can check exactly which
     * resumed requests were made.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread sets it and server threads read it; once it is true, /slow
     * responses stop pausing between chunks.
     */
    volatile boolean released;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder("dl");
        PreferenceManager.getInstance().setDownloadPath(folder.getAbsolutePath());
        // Port 0 lets the system choose a free port, which url() reads back; the pool serves
        // requests concurrently.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Releasing first lets slow responses finish quickly, so cancelled tasks can reach
        // FINISHED within until's ten seconds.
        released = true;
        // A copy of the values is iterated so the map may change while tasks end.
        for (DownloadTask task : new ArrayList<>(Maps.tasks.values())) {
            task.cancel();
            until("task ends", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
        server.stop(0);
        pool.shutdown();
    }

    /** 404 when unknown; /drop* sends half its Content-Length; /slow* trickles until released; Range: 206. */
    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] body = files.get(path);
        try (OutputStream out = ex.getResponseBody()) {
            if (body == null) { ex.sendResponseHeaders(404, -1); return; }
            if (range != null) ranges.add(path + " " + range);
            // Every non-digit is removed, so "bytes=1024-" gives 1024, while "bytes=0-" gives 0
            // and is answered with 200 like a plain request.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A /drop path declares twice its length but sends the body once, so the client sees
            // the stream end early.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, path.startsWith("/drop") ? body.length * 2 : body.length - from);
            // Chunks of 16384 bytes are flushed one by one; a 400000-byte /slow file takes 25
            // chunks, about 2.5 s at 100 ms each until released.
            for (int at = from; at < body.length; at += 16384) {
                out.write(body, at, Math.min(16384, body.length - at));
                out.flush();
                if (path.startsWith("/slow") && !released) sleep(100);
            }
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void until(String what, Check check) {
        // Polls every 20 ms for up to 10 s, idling the main looper each time so posted callbacks
        // and UI updates land before the check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep(20)) {
            idle();
            if (check.ok()) return;
        }
        fail("timed out: " + what);
    }

    String url(String path) { return "http://127.0.0.1:" + server.getAddress().getPort() + path; }

    byte[] serveFile(String path, int size) {
        byte[] body = new byte[size];
        // The generator is seeded with the size, so a given size always yields the same bytes; the
        // array is returned for comparison with the saved file.
        new Random(size).nextBytes(body);
        files.put(path, body);
        return body;
    }

    Intent nextService() {
        // Other started services are read and dropped on the way, so each call consumes the queue
        // up to the first Mp4Service intent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(Mp4Service.class.getName())) return i;
        return null;
    }

    /** Drives Mp4Service with the next intent the app started for it, as the system would. */
    Intent runService() {
        Intent i = nextService();
        // Creating the service and giving it one startCommand with start id 1 does what the system
        // would do.
        if (i != null) Robolectric.buildService(Mp4Service.class, i).create().startCommand(0, 1);
        return i;
    }

    /** Starts a download as AddDownloadActivity's OK does, then drives the service. */
    void download(String path, String name) {
        app.startService(new Intent(app, Mp4Service.class).setAction(MyIntents.SERVICE_ACTION)
                .putExtra(MyIntents.URL, url(path)).putExtra(MyIntents.NAME, name));
        assertNotNull(runService());
    }

    void downloadAll(String... names) {
        for (String name : names) {
            serveFile("/" + name + ".mp4", 3000);
            download("/" + name + ".mp4", name);
            // Waiting for each completion in turn makes the records' creation order match the
            // argument order.
            untilStored(name, "STATUS_COMPLETED");
            sleep(5); // distinct timestamps
        }
    }

    static DownloadItem stored(String name) {
        // Linear scan of the stored records by name without extension; null when none matches.
        for (DownloadItem item : JsonHelper.listItems()) if (item.getName().equals(name)) return item;
        return null;
    }

    static void untilStored(String name, String status) {
        until(name + " " + status, () -> stored(name) != null && status.equals(stored(name).getStatus()));
    }

    StartActivity start() {
        // visible() attaches the activity's views to a window; showDownloads switches the screen
        // to the downloads list.
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        a.showDownloads();
        idle();
        while (shadowOf(a).getNextStartedActivity() != null) ; // the storage permission request
        return a;
    }

    /** The laid-out rows of the downloads list. */
    static List<View> rowViews(StartActivity a) {
        // The list is measured and laid out at 1080 by 4000 pixels so every row has a view holder;
        // otherwise findViewHolderForAdapterPosition returns null.
        RecyclerView r = a.download_relative.findViewById(R.id.recycler);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) rows.add(r.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /** The rows as "name|status". */
    static List<String> rows(StartActivity a) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(a)) rows.add(text(row, R.id.text_title) + "|" + text(row, R.id.text_status));
        return rows;
    }

    static View row(StartActivity a, String title) {
        for (View row : rowViews(a)) if (text(row, R.id.text_title).equals(title)) return row;
        throw new AssertionError("no row " + title + " in " + rows(a));
    }

    /** Long-presses the row and taps the action in the BottomSheet; returns the sheet. */
    static Dialog action(StartActivity a, String title, int id) {
        row(a, title).performLongClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // The sheet's grid holds MenuItem entries; the one whose id matches is tapped, with its
        // position and the id passed to performItemClick. An id absent from the sheet fails the
        // test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().getItem(i) instanceof MenuItem && ((MenuItem) grid.getAdapter().getItem(i)).getItemId() == id) {
                grid.performItemClick(null, i, id);
                idle();
                return sheet;
            }
        throw new AssertionError("no action " + id);
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    String notification() {
        // Notification id 1 carries the summary text; the result is null when it has not been
        // posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pageMediaLinkIsCountedConfirmedAndDownloaded() throws Exception {
        byte[] body = serveFile("/slow/clip.mp4", 400000);
        StartActivity a = start();
        WebView tab = a.currentTab;
        // A stylesheet is ignored and the media URL counted, so the button shows 1.
        shadowOf(tab).getWebViewClient().onLoadResource(tab, url("/style.css"));
        shadowOf(tab).getWebViewClient().onLoadResource(tab, url("/slow/clip.mp4"));
        assertEquals("1", a.fab.getText().toString());
        assertEquals(View.VISIBLE, a.fab.getVisibility());

        a.button_download.performClick();
        idle();
        assertNull("nothing starts before OK", runService());
        ok();
        assertEquals(app.getString(R.string.download_added), ShadowToast.getTextOfLatestToast());
        // The record appears before the service runs. Its row text goes waiting, queued, in
        // progress, completed as the adapter strips the status prefixes.
        assertEquals(Arrays.asList("clip.mp4|waiting"), rows(a));
        assertNotNull(runService());
        assertEquals(Arrays.asList("clip.mp4|queued"), rows(a));
        // The slow path keeps the transfer running about 2.5 s, long enough for the in-progress
        // row to be seen.
        until("progress row", () -> rows(a).equals(Arrays.asList("clip.mp4|in progress")));
        until("completed row", () -> rows(a).equals(Arrays.asList("clip.mp4|completed")));
        assertArrayEquals(body, Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
        assertEquals("0 running, 1 completed, 0 waiting", notification());
    }

    @Test
    public void addDownloadFromDrawerRefusesBadUrlsAndDownloads() throws Exception {
        byte[] body = serveFile("/v/song.mp3", 5000);
        StartActivity start = start();
        // The drawer's add item only starts AddDownloadActivity, which the test then builds from
        // that intent.
        start.navigationView.getMenu().performIdentifierAction(R.id.add, 0);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(AddDownloadActivity.class.getName(), intent.getComponent().getClassName());
        AddDownloadActivity a = Robolectric.buildActivity(AddDownloadActivity.class, intent).setup().get();
        EditText urlField = a.findViewById(R.id.add_url);
        for (String bad : new String[]{"", "not a url"}) {
            ShadowToast.reset();
            urlField.setText(bad);
            a.findViewById(R.id.ok).performClick();
            assertEquals(app.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
            assertNull(runService());
            assertFalse(a.isFinishing());
        }
        urlField.setText(url("/v/song.mp3"));
        ((EditText) a.findViewById(R.id.add_name)).setText("my song");
        a.findViewById(R.id.ok).performClick();
        assertTrue(a.isFinishing());
        assertNotNull(runService());
        untilStored("my song", "STATUS_COMPLETED");
        assertArrayEquals(body, Files.readAllBytes(new File(folder, "my song.mp3").toPath()));
    }

    @Test
    public void copiedMediaUrlOpensPrefilledAddDownload() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("App starts it while clipboard watching is on", ClipboardService.class.getName(), started.getComponent().getClassName());
        // startCommand runs twice so repeated starts can be checked against the
        // one-screen-per-copy rule.
        ServiceController<ClipboardService> service = Robolectric.buildService(ClipboardService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "some words"));
        // Plain words and a page URL without a media extension must open nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", url("/page.html")));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The query is ignored both when judging the extension and when prefilling the name, which
        // becomes "movie.mkv".
        clipboard.setPrimaryClip(ClipData.newPlainText("", url("/a/movie.mkv?x=1")));
        idle();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddDownloadActivity.class.getName(), add.getComponent().getClassName());
        AddDownloadActivity a = Robolectric.buildActivity(AddDownloadActivity.class, add).setup().get();
        assertEquals(url("/a/movie.mkv?x=1"), ((EditText) a.findViewById(R.id.add_url)).getText().toString());
        assertEquals("movie.mkv", ((EditText) a.findViewById(R.id.add_name)).getText().toString());
        assertNull("one screen for one copy, however often the service was started", shadowOf(app).getNextStartedActivity());
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", url("/b/movie.mkv")));
        idle();
        assertNull("a stopped service no longer reacts", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void completedItemOpensAndItsMenuSendsRenamesRemovesAndDeletes() {
        StartActivity a = start();
        downloadAll("a", "b", "c");
        row(a, "a.mp4").performClick();
        // Opening goes through a chooser, whose wrapped ACTION_VIEW intent sits in EXTRA_INTENT
        // with the file URI and the video/mp4 type.
        Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(new File(folder, "a.mp4")) + " video/mp4",
                view.getAction() + " " + view.getData() + " " + view.getType());

        action(a, "a.mp4", R.id.send);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " video/* " + Uri.fromFile(new File(folder, "a.mp4")),
                send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Rename's dialog holds its field inside the AppCompat custom frame. The new name keeps
        // the old extension, and both the file and its record are renamed.
        action(a, "a.mp4", R.id.rename);
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("renamed");
        ok();
        assertFalse(new File(folder, "a.mp4").exists());
        assertTrue(new File(folder, "renamed.mp4").exists());
        assertNotNull(stored("renamed"));
        assertTrue(rows(a).contains("renamed.mp4|completed"));

        // Remove drops only the record and leaves the file. Remove-and-delete also removes the
        // file, which the test waits for with until.
        action(a, "b.mp4", R.id.remove);
        ok();
        assertNull(stored("b"));
        assertFalse(rows(a).toString().contains("b.mp4"));
        assertTrue("file kept", new File(folder, "b.mp4").exists());

        action(a, "c.mp4", R.id.remove_delete);
        ok();
        until("file deleted", () -> !new File(folder, "c.mp4").exists() && !rows(a).toString().contains("c.mp4"));
        assertNull(stored("c"));
    }

    @Test
    public void pauseAndResumeContinueWithRange() throws Exception {
        // 2 << 20 is 2097152 bytes, 128 chunks of 16384, so at 100 ms per chunk the transfer lasts
        // about 12.8 s until released, leaving ample time to pause.
        byte[] body = serveFile("/slow.mp4", 2 << 20);
        StartActivity a = start();
        download("/slow.mp4", "slow");
        until("in progress", () -> rows(a).contains("slow.mp4|in progress"));
        DownloadTask first = Maps.tasks.values().iterator().next();
        action(a, "slow.mp4", R.id.pause_resume);
        // Pausing ends the task itself: its AsyncTask reaches FINISHED and the partial file stays
        // on disk.
        until("paused", () -> first.getStatus() == AsyncTask.Status.FINISHED && rows(a).contains("slow.mp4|paused"));
        long partial = new File(folder, "slow.mp4").length();
        assertTrue(partial > 0 && partial < body.length);
        released = true;
        action(a, "slow.mp4", R.id.pause_resume);
        until("completed", () -> rows(a).contains("slow.mp4|completed"));
        // Exactly one ranged request was made, starting at the partial length, and the joined file
        // equals the original bytes.
        assertEquals(Arrays.asList("/slow.mp4 bytes=" + partial + "-"), ranges);
        assertArrayEquals(body, Files.readAllBytes(new File(folder, "slow.mp4").toPath()));
    }

    @Test
    public void failedDownloadShowsReasonAndRedownloads() throws Exception {
        StartActivity a = start();
        download("/gone.mp4", "gone");
        // The 404 reason reaches the row through the error field of the record's JSON info, and it
        // also becomes the notification text.
        until("failed row", () -> rows(a).contains("gone.mp4|failed: HTTP 404"));
        assertEquals("STATUS_FAILED", stored("gone").getStatus());
        assertEquals("HTTP 404", notification());

        serveFile("/drop.mp4", 1000);
        download("/drop.mp4", "drop");
        // A response that ends before its Content-Length fails the download, and its partial file
        // is deleted.
        untilStored("drop", "STATUS_FAILED");
        assertTrue(rows(a).toString(), rows(a).toString().contains("drop.mp4|failed: "));
        assertFalse("partial file removed", new File(folder, "drop.mp4").exists());

        byte[] body = serveFile("/gone.mp4", 4000);
        // Serving the missing file afterwards lets redownload complete under the same name.
        action(a, "gone.mp4", R.id.redownload);
        assertNotNull(runService());
        untilStored("gone", "STATUS_COMPLETED");
        assertArrayEquals(body, Files.readAllBytes(new File(folder, "gone.mp4").toPath()));
    }

    @Test
    public void notificationCountsRunningCompletedAndWaiting() {
        serveFile("/done.mp4", 2000);
        serveFile("/slow.mp4", 2 << 20);
        StartActivity a = start();
        WebView tab = a.currentTab;
        shadowOf(tab).getWebViewClient().onLoadResource(tab, url("/done.mp4"));
        a.button_download.performClick();
        idle();
        ok();
        assertNotNull(runService());
        untilStored("done", "STATUS_COMPLETED");
        assertEquals("0 running, 1 completed, 0 waiting", notification());
        download("/slow.mp4", "slow");
        until("running", () -> "1 running, 1 completed, 0 waiting".equals(notification()));
        // With the slow file still running, a third link confirmed from the page is counted as
        // waiting; /later.mp4 is not served, but only its waiting state is checked.
        shadowOf(tab).getWebViewClient().onLoadResource(tab, url("/later.mp4"));
        a.button_download.performClick();
        idle();
        ok();
        until("waiting", () -> "1 running, 1 completed, 1 waiting".equals(notification()));
    }

    @Test
    public void sortDialogSortsByNameAndDateFlippingEachTap() {
        StartActivity a = start();
        downloadAll("b", "c", "a");
        // Files are created in the order b, c, a. Item 0 sorts by name and item 1 by date, and a
        // repeated tap reverses the order: name ascending gives abc and descending cba, date
        // oldest first gives bca and newest first acb.
        String[] expected = {"abc", "cba", "bca", "acb"}; // name twice, then date twice
        for (int tap = 0; tap < 4; tap++) {
            shadowOf(a).clickMenuItem(R.id.sort);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, tap / 2, 0);
            idle();
            String order = "";
            for (String row : rows(a)) order += row.charAt(0);
            assertEquals("tap " + tap, expected[tap], order);
        }
    }

    @Test
    public void closedScreenStopsItsMinuteRefresh() {
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Two simulated minutes cover any per-minute refresh; after destroy, nothing may remain
        // queued on the main looper.
        looper.idleFor(Duration.ofMinutes(2));
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void utilExtensionAndDataTypeRules() {
        assertEquals("mp4", Util.getExtension("http://h/v/clip.mp4?token=a.b#t"));
        assertEquals("", Util.getExtension("http://h.com/dir.v/name?f=x.mp4"));
        assertEquals("DATA_VIDEO", Util.getDataType("MP4"));
        assertEquals("DATA_AUDIO", Util.getDataType("mp3"));
        assertEquals("DATA_IMAGE", Util.getDataType("jpg"));
        assertEquals("DATA_DOC", Util.getDataType("pdf"));
        assertEquals("DATA_OTHER", Util.getDataType("exe"));
    }

    @Test
    public void existingFileIsNotDownloadedTwice() throws Exception {
        serveFile("/clip.mp4", 1000);
        File existing = new File(folder, "clip.mp4");
        Files.write(existing.toPath(), "mine".getBytes());
        download("/clip.mp4", "clip");
        assertTrue(Maps.tasks.isEmpty());
        assertTrue(JsonHelper.listItems().isEmpty());
        assertEquals("mine", new String(Files.readAllBytes(existing.toPath())));
    }

    @Test
    public void actionMenuAllowsActionsByStatus() {
        String[] statuses = {"STATUS_IN_PROGRESS", "STATUS_FAILED", "STATUS_COMPLETED", "STATUS_QUEUED"};
        for (int i = 0; i < statuses.length; i++)
            JsonHelper.insertItem(i + 1, url("/" + i + ".mp4"), "item" + i, "{\"extension\":\".mp4\"}", "DATA_VIDEO",
                    folder.getAbsolutePath(), statuses[i], 10, 100);
        StartActivity a = start();
        int[] actions = {R.id.redownload, R.id.send, R.id.remove, R.id.remove_delete, R.id.rename};
        // Each string has one digit per action, in the order of actions: redownload, send, remove,
        // remove and delete, rename. A running item allows only remove and delete, a failed one
        // redownload and remove, a completed one all five, and a queued one only remove.
        String[] expected = {"00010", "10100", "11111", "00100"};
        for (int i = 0; i < statuses.length; i++) {
            StringBuilder allowed = new StringBuilder();
            for (int id : actions) {
                Dialog sheet = action(a, "item" + i + ".mp4", id);
                Dialog shown = ShadowDialog.getLatestDialog();
                // The non-short-circuit | evaluates all three checks, so any started activity or
                // service is consumed every round and cannot be counted for the next action.
                boolean reacted = shown != sheet | shadowOf(a).getNextStartedActivity() != null | nextService() != null;
                // The reacting dialog is closed so it does not stay over the list for the next
                // long press.
                if (shown != sheet) shown.dismiss();
                allowed.append(reacted ? '1' : '0');
            }
            assertEquals(statuses[i], expected[i], allowed.toString());
        }
    }
}
