/*
 * Robolectric tests that build StartActivity or IncogActivity and act on their views as a user
 * would. They check the visible tab, the recorded WebView loads, drawer state, and the history and
 * bookmark providers. Helpers do the driving: build and click end in settle, which runs the main
 * looper and advances the drawer's slide, and type fires the address field's Go action. The panel,
 * rows and urls helpers read what is shown or stored.
 */
package com.dorbevia.mp4.video.downloader;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorbevia.mp4.video.downloader.helper.MyIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static android.support.v4.view.GravityCompat.END;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static com.dorbevia.mp4.video.downloader.helper.BookmarkProvider.BOOKMARK_URI;
import static com.dorbevia.mp4.video.downloader.helper.HistoryProvider.HISTORY_URI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The browser, driven through StartActivity's and IncogActivity's views. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Robolectric's WebView records the URL it is given instead of fetching it, so nothing has to
     * listen at this loopback address.
     */
    static final String PAGE = "http://127.0.0.1/page";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void addressFieldLoadsUrlOrSearchesWordsAndSavesFinishedPage() {
        StartActivity a = start(new Intent());
        type(a, "127.0.0.1/page");
        WebView w = tab(a);
        assertEquals(PAGE, shadowOf(w).getLastLoadedUrl());
        ProgressBar progress = a.findViewById(R.id.progress);
        // The chrome client's progress callback drives the bar: a partial value shows the bar with
        // that value, and 100 hides it.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The finished-page callback writes the history row; the tab list's first entry then
        // carries the WebView's title.
        shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
        assertEquals(PAGE, urls(HISTORY_URI));
        assertEquals(w.getTitle(), ((ListView) a.findViewById(R.id.tabs_list)).getAdapter().getItem(0));
        type(a, "https://127.0.0.1/s");
        assertEquals("https://127.0.0.1/s", shadowOf(w).getLastLoadedUrl());
        // Words that are not a URL go to the default engine, SEARCH_ENGINES[0], followed by the
        // words with the space encoded as %20.
        type(a, "red fox");
        assertEquals("https://www.google.com/search?q=red%20fox", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void searchEngineDialogSetsEngineAndHintCustomAsksForUrl() {
        StartActivity a = start(new Intent());
        EditText field = a.findViewById(R.id.search);
        assertEquals("Google", field.getHint().toString());
        // Dialog item k selects engine k, whose prefix is SEARCH_ENGINES[k - 1]. Item 3 is the
        // third prefix, the Yahoo one, and the field's hint follows.
        AlertDialog engines = openEngines(a, 3);
        ok(engines);
        assertEquals("Yahoo", field.getHint().toString());
        type(a, "red fox");
        assertEquals("https://search.yahoo.com/search?p=red%20fox", shadowOf(tab(a)).getLastLoadedUrl());

        // Item 0 is the custom engine. Clicking it opens a second dialog asking for a prefix,
        // which lies on top and is confirmed before the list dialog's OK.
        engines = openEngines(a, 0);
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup frame = custom.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) frame.getChildAt(0)).setText("http://127.0.0.1/find?q=");
        ok(custom);
        ok(engines);
        assertEquals("Custom", field.getHint().toString());
        type(a, "red fox");
        assertEquals("http://127.0.0.1/find?q=red%20fox", shadowOf(tab(a)).getLastLoadedUrl());
    }

    @Test
    public void newTabsFromOverflowAndDrawerListedAndSwitchedByTap() {
        StartActivity a = start(new Intent());
        type(a, "127.0.0.1/page");
        WebView first = tab(a);
        ListView list = a.findViewById(R.id.tabs_list);
        // Both views are clicked before one settle, so the overflow opens and its add-tab entry is
        // pressed in one step.
        click(a, R.id.btn_overflow, R.id.button_add_tab);
        assertEquals(2, list.getAdapter().getCount());
        assertSame("StartActivity keeps a new tab in the background", first, tab(a));
        click(a, R.id.btn_tabs);
        assertTrue(drawer(a).isDrawerOpen(END));
        click(a, R.id.image_add_tab);
        assertEquals(a.getString(R.string.new_tab), list.getAdapter().getItem(2));
        list.performItemClick(null, 2, 2);
        settle(a);
        assertNotSame(first, tab(a));
        assertFalse(drawer(a).isDrawerOpen(END));
        list.performItemClick(null, 0, 0);
        assertSame(first, tab(a));

        IncogActivity in = build(IncogActivity.class, new Intent());
        WebView home = tab(in);
        click(in, R.id.btn_overflow, R.id.button_add_tab);
        assertNotSame("WebActivity brings a new tab to the front", home, tab(in));
    }

    @Test
    public void privateModeKeepsNoHistoryAndClearsDataWhenLeft() {
        StartActivity a = start(new Intent());
        click(a, R.id.btn_overflow, R.id.button_incognito);
        // The incognito entry only starts IncogActivity; the test builds it from that intent,
        // since Robolectric launches no started activity itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(IncogActivity.class.getName(), next.getComponent().getClassName());
        IncogActivity in = build(IncogActivity.class, next);
        type(in, "127.0.0.1/page");
        WebView w = tab(in);
        shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
        assertEquals("", urls(HISTORY_URI));
        CookieManager.getInstance().setCookie(PAGE, "k=v");
        // A fresh WebView has no back history, so back leaves the private screen. That must clear
        // the WebView's history and cache and the cookie set just before.
        back(in); // at its first page
        assertTrue(in.isFinishing());
        assertTrue(shadowOf(w).wasClearHistoryCalled() && shadowOf(w).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(PAGE));

        in = build(IncogActivity.class, next);
        CookieManager.getInstance().setCookie(PAGE, "k=v");
        click(in, R.id.btn_overflow, R.id.button_exit);
        assertTrue(in.isFinishing());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
    }

    @Test
    public void fullScreenTogglesWindowFlagAndToolbar() {
        StartActivity a = start(new Intent());
        click(a, R.id.btn_overflow, R.id.button_full_screen);
        // The flag is masked out of the window's flags, so other bits set on the window do not
        // affect the comparison.
        assertEquals(FLAG_FULLSCREEN, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_base).getVisibility());
        click(a, R.id.btn_overflow, R.id.button_full_screen);
        assertEquals(0, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_base).getVisibility());
    }

    @Test
    public void panelsOpenFromOverflowDrawerAndIntentExtras() {
        StartActivity a = start(new Intent());
        assertEquals("about:home shows the bookmarks", "BookmarkFragment", panel(a));
        // The three arrays are parallel: overflow button, drawer item, and the name panel()
        // reports for each. The first loop starts at 1, since only history, downloads and
        // bookmarks are opened from the overflow; the drawer loop covers all four.
        int[] buttons = {0, R.id.button_history, R.id.button_downloads, R.id.button_bookmarks};
        int[] items = {R.id.browser, R.id.history, R.id.download, R.id.bookmarks};
        String[] shown = {"browser", "HistoryFragment", "downloads", "BookmarkFragment"};
        for (int i = 1; i < 4; i++) {
            click(a, R.id.btn_overflow, buttons[i]);
            assertEquals(shown[i], panel(a));
        }
        for (int i = 0; i < 4; i++) {
            ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(shown[i], panel(a));
        }
        assertEquals("downloads", panel(start(new Intent().putExtra("downloads", true))));
        assertEquals("HistoryFragment", panel(start(new Intent().putExtra(MyIntents.OPEN_HISTORY, true))));
        assertEquals("BookmarkFragment", panel(start(new Intent().putExtra(MyIntents.OPEN_BOOKMARKS, true))));
    }

    @Test
    public void backClosesDrawerOverflowPanelThenGoesBackInTabThenLeaves() {
        StartActivity a = start(new Intent());
        type(a, "127.0.0.1/page");
        WebView w = tab(a);
        shadowOf(w).setCanGoBack(true);
        // Opens both the tabs drawer and the overflow, so back has two layers to close before
        // reaching the panel and the tab.
        click(a, R.id.btn_tabs, R.id.btn_overflow);
        assertTrue(drawer(a).isDrawerOpen(END));
        back(a);
        assertFalse(drawer(a).isDrawerOpen(END));
        assertEquals(View.VISIBLE, a.findViewById(R.id.overflow).getVisibility());
        back(a);
        assertEquals(View.GONE, a.findViewById(R.id.overflow).getVisibility());
        // With a data panel shown, back returns to the browser without touching the tab's history.
        click(a, R.id.btn_overflow, R.id.button_history);
        back(a);
        assertEquals("browser", panel(a));
        assertEquals(0, shadowOf(w).getGoBackInvocations());
        back(a);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(shadowOf(a).isTaskMovedToBack());
        shadowOf(w).setCanGoBack(false);
        back(a);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }

    @Test
    public void historyRowsAreListedOpenedAndDeleted() throws Exception {
        // Rows go straight into the history provider, so the panel must pick them up through its
        // loader.
        for (String url : new String[]{"http://127.0.0.1/a", "http://127.0.0.1/b"}) {
            ContentValues row = new ContentValues();
            row.put("url", url);
            row.put("title", url);
            App.instance.getContentResolver().insert(HISTORY_URI, row);
        }
        StartActivity a = start(new Intent());
        click(a, R.id.btn_overflow, R.id.button_history);
        // Position 1 holds the /b row: tapping its body loads that URL in the tab and returns to
        // the browser.
        row(a, 2, 1, R.id.relative).performClick();
        assertEquals("http://127.0.0.1/b", shadowOf(tab(a)).getLastLoadedUrl());
        assertEquals("browser", panel(a));
        click(a, R.id.btn_overflow, R.id.button_history);
        // Deleting position 0, the /a row, must leave one row both in the list and in the
        // provider.
        row(a, 2, 0, R.id.delButton).performClick();
        rows(a, 1);
        assertEquals("http://127.0.0.1/b", urls(HISTORY_URI));
    }

    @Test
    public void bookmarksAreListedOpenedAddedAndDeleted() throws Exception {
        StartActivity a = start(new Intent());
        Set<Integer> circles = new HashSet<>();
        // Nine bookmarks are listed on a fresh start; the colours of their circles are collected
        // to count the distinct ones.
        for (int i = 0; i < 9; i++)
            circles.add(((GradientDrawable) ((ImageView) row(a, 9, i, R.id.bg)).getDrawable()).getColor().getDefaultColor());
        assertEquals("each site keeps its own colour", 7, circles.size());
        row(a, 9, 0, R.id.bg).performClick();
        assertEquals("https://www.google.com", shadowOf(tab(a)).getLastLoadedUrl());
        assertEquals("browser", panel(a));

        click(a, R.id.btn_overflow, R.id.button_bookmarks);
        a.findViewById(R.id.tab_host).findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty or unparseable entry is refused with a toast and keeps the dialog open; the
        // toast is reset first so each round checks its own.
        for (String bad : new String[]{"", "not a url"}) {
            ((EditText) add.findViewById(R.id.add_name)).setText(bad);
            ShadowToast.reset();
            add.findViewById(R.id.ok).performClick();
            assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
            assertTrue(add.isShowing());
        }
        ((EditText) add.findViewById(R.id.add_url)).setText("Local");
        ((EditText) add.findViewById(R.id.add_name)).setText("http://127.0.0.1/local");
        add.findViewById(R.id.ok).performClick();
        assertFalse(add.isShowing());

        // The added bookmark is the tenth row, position 9; a long press on it reveals its delete
        // button.
        row(a, 10, 9, R.id.base).performLongClick();
        View delete = row(a, 10, 9, R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        rows(a, 9);
        assertFalse(urls(BOOKMARK_URI).contains("127.0.0.1"));
    }

    static StartActivity start(Intent intent) {
        return build(StartActivity.class, intent);
    }

    static <T extends WebActivity> T build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    static void type(WebActivity a, String text) {
        EditText field = a.findViewById(R.id.search);
        field.setText(text);
        // Calling onEditorAction with IME_ACTION_GO fires the field's editor action listener as
        // the keyboard's Go key would.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    static void click(WebActivity a, int... ids) {
        // All ids are clicked in order and the looper is settled once afterwards, so callers list
        // a menu button followed by its entry.
        for (int id : ids)
            a.findViewById(id).performClick();
        settle(a);
    }

    static void back(WebActivity a) {
        a.onBackPressed();
        settle(a);
    }

    static DrawerLayout drawer(WebActivity a) {
        return a.findViewById(R.id.browser_drawer);
    }

    /** Runs the main looper, and plays the drawers' slides as a device's frames would. */
    static void settle(WebActivity a) {
        // Forty steps of 20 ms cover 800 ms of simulated time. The drawer's slide advances only
        // through computeScroll, which a device calls every frame; without it the drawer would
        // stay mid-slide and isDrawerOpen would not change.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer(a).computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the search-engine dialog from the menu and picks an item. */
    static AlertDialog openEngines(WebActivity a, int item) {
        // clickMenuItem invokes the options-item handler directly, without opening the menu.
        shadowOf(a).clickMenuItem(R.id.search_engine);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        return dialog;
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work the button posts, such as dismissing the dialog, run before the test
        // reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible tab. */
    static WebView tab(WebActivity a) {
        ViewGroup frame = a.findViewById(R.id.frame);
        // The first visible child of the frame is taken to be the current tab; null means no child
        // is visible.
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
                return (WebView) frame.getChildAt(i);
        return null;
    }

    /** "browser", "downloads", or the class of the fragment in the data panel. */
    static String panel(WebActivity a) {
        // Idling first commits pending fragment transactions before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (a.findViewById(R.id.frame).getVisibility() == View.VISIBLE)
            return "browser";
        if (a.findViewById(R.id.downloads_relative).getVisibility() == View.VISIBLE)
            return "downloads";
        // When neither the browser frame nor the downloads view is shown, the data panel must be,
        // and its fragment's class names the panel.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_host).getVisibility());
        return a.getSupportFragmentManager().findFragmentById(R.id.tab_host).getClass().getSimpleName();
    }

    /** Waits for the loader (a background query) until the data panel lists n rows; lays them out. */
    static RecyclerView rows(WebActivity a, int n) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.tab_host).findViewById(R.id.recycler);
        // The loader runs on a real background thread, so the test really sleeps and then idles
        // the main looper to deliver the result. It tries at most 250 rounds of 20 ms, about 5
        // seconds.
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() != n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, list.getAdapter().getItemCount());
        // Without a measure and layout no view holders exist and findViewHolderForAdapterPosition
        // returns null; 4000 pixels of height leave room for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static View row(WebActivity a, int n, int position, int id) throws InterruptedException {
        // Throws NullPointerException if the position was not laid out.
        return rows(a, n).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String urls(Uri uri) {
        StringBuilder urls = new StringBuilder();
        Cursor c = App.instance.getContentResolver().query(uri, new String[]{"url"}, null, null, null);
        // URLs come in the provider's order, joined by single spaces; an empty table gives "".
        while (c.moveToNext())
            urls.append(urls.length() > 0 ? " " : "").append(c.getString(0));
        c.close();
        return urls.toString();
    }
}
