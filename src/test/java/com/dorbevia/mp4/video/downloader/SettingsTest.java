/*
 * Drives StartActivity, its drawer and overflow buttons, SettingsActivity and AboutActivity
 * through Robolectric as a user would. The tests check saved preferences, started and stopped
 * services, history rows, cookies, dialogs, permission requests and broadcast intents, and also
 * call PrefsHelper, PreferenceManager's search URL choice and AppConfig.splitIntoChunks directly.
 * Every test begins with TestSupport.reset() and then reads App.instance and the PreferenceManager
 * singleton. launch builds and idles StartActivity, drawer fires a menu item and returns the
 * intent it started, and open checks that intent's target before building the activity, so a
 * drawer call feeds straight into open.
 */
package com.dorbevia.mp4.video.downloader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.dorbevia.mp4.video.downloader.fragments.BookmarkFragment;
import com.dorbevia.mp4.video.downloader.fragments.HistoryFragment;
import com.dorbevia.mp4.video.downloader.helper.HistoryProvider;
import com.dorbevia.mp4.video.downloader.helper.PreferenceManager;
import com.dorbevia.mp4.video.downloader.helper.constants.Constants;
import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, about, the drawer and StartActivity's extras, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    App app;
    PreferenceManager settings;
    /**
     * Package name that the store and share links are expected to end with.
     */
    static final String PKG = "com.dorbevia.mp4.video.downloader";

    @Before
    public void setUp() throws Exception {
        // The reset runs before the fields are read, so they hold the objects in place after it.
        TestSupport.reset();
        app = App.instance;
        settings = PreferenceManager.getInstance();
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs every task due by then, so
     * idle(0) runs only work that is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    ActivityController<StartActivity> launch() {
        // setup() takes the activity through create, start, resume and visible, and idling
        // afterwards runs work StartActivity posted while starting.
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        idle(0);
        return c;
    }

    static Intent drawer(StartActivity main, int item) {
        // Runs the drawer item's action as if it were tapped, with no flags.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        idle(0);
        // Returns null when the item started nothing, and each call removes the intent it returns,
        // so a later call sees only newer starts.
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails when the intent names another activity, and a null or implicit intent throws here
        // instead.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string: substrings do
     * not match and visibility is not checked.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    int historyRows() {
        // Counts every row the provider returns for the history URI, and the try block closes the
        // cursor.
        try (Cursor c = app.getContentResolver().query(HistoryProvider.HISTORY_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void settingsFromDrawerSaveHomePageFolderAndClipboardWatching() {
        // These values are stored before the screen opens, so the first asserts prove the fields
        // load from settings.
        settings.setHomePage("https://example.com/old");
        settings.setDownloadPath("/sdcard/Old");
        settings.setCheckClipboard(false);
        SettingsActivity s = open(SettingsActivity.class, drawer(launch().get(), R.id.settings));
        assertEquals("https://example.com/old", s.homePage.getText().toString());
        assertEquals("/sdcard/Old", s.downloadPath.getText().toString());
        assertFalse(s.checkClipboard.isChecked());

        s.homePage.setText("https://example.com/home");
        // A bare folder name, which the later assert expects to resolve to the public external
        // storage directory of that name.
        s.downloadPath.setText("MyVideos");
        s.checkClipboard.setChecked(true);
        // Cleared so that the next started service read after OK is the one OK started.
        shadowOf(app).clearStartedServices();
        s.findViewById(R.id.ok).performClick();
        assertTrue(s.isFinishing());
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Environment.getExternalStoragePublicDirectory("MyVideos").getAbsolutePath(), App.getDownloadPath(app));
        // A fresh launch must load the saved home page into its current tab.
        assertEquals("https://example.com/home", shadowOf(launch().get().currentTab).getLastLoadedUrl());
    }

    @Test
    public void settingsFromOverflowStopClipboardAndClearHistoryAndCookiesOnExit() {
        CookieManager cookies = CookieManager.getInstance();
        ActivityController<StartActivity> first = launch();
        first.get().saveHistory("Example", "https://example.com/");
        cookies.setCookie("https://example.com/", "a=1");
        first.get().btnSettings.performClick();
        SettingsActivity s = open(SettingsActivity.class, shadowOf(first.get()).getNextStartedActivity());
        // Defaults after the reset: clipboard watching on and both clear-on-exit options off.
        assertTrue(s.checkClipboard.isChecked());
        assertFalse(s.clearHistory.isChecked());
        assertFalse(s.clearCookies.isChecked());
        first.get().btnExit.performClick();
        // History and cookies are checked only after exit and the full teardown.
        first.pause().stop().destroy();
        assertEquals("exit with the settings off keeps them", 1, historyRows());
        assertNotNull(cookies.getCookie("https://example.com/"));

        s.checkClipboard.setChecked(false);
        s.clearHistory.setChecked(true);
        s.clearCookies.setChecked(true);
        s.findViewById(R.id.ok).performClick();
        // Turning clipboard watching off and saving stops ClipboardService.
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ActivityController<StartActivity> main = launch();
        main.get().btnExit.performClick();
        main.pause().stop().destroy();
        // With both options on, the second exit leaves no history rows and no cookie for the site.
        assertEquals(0, historyRows());
        assertNull(cookies.getCookie("https://example.com/"));
    }

    @Test
    public void aboutFromDrawerShowsNameAndVersion() {
        AboutActivity about = open(AboutActivity.class, drawer(launch().get(), R.id.info));
        assertEquals(app.getString(R.string.idm_app_name), text(about, R.id.app));
        // The about screen puts a space between the word and the version number.
        assertEquals("Version 1.0", text(about, R.id.ver));
    }

    @Test
    public void drawerPanelsAddAndExit() {
        StartActivity main = launch().get();
        // Each panel item changes which part of the screen is visible: downloads, the tab host
        // with history or bookmarks, or the browser container, which hides the tab host.
        drawer(main, R.id.download);
        assertEquals(View.VISIBLE, main.download_relative.getVisibility());
        drawer(main, R.id.history);
        assertEquals(View.VISIBLE, main.tabHost.getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_host) instanceof HistoryFragment);
        drawer(main, R.id.bookmarks);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_host) instanceof BookmarkFragment);
        drawer(main, R.id.browser);
        assertEquals(View.VISIBLE, main.container.getVisibility());
        assertEquals(View.GONE, main.tabHost.getVisibility());
        // Add opens AddDownloadActivity without finishing the main screen, and only exit finishes
        // it.
        open(AddDownloadActivity.class, drawer(main, R.id.add));
        assertFalse(main.isFinishing());
        drawer(main, R.id.exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerIntentsAndHeader() {
        StartActivity main = launch().get();
        // Rate, like and tweet start view intents whose data URIs are checked, while share and
        // feedback wrap their intent in a chooser.
        assertEquals("market://details?id=" + PKG, drawer(main, R.id.rate).getDataString());
        Intent share = drawer(main, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + PKG));
        assertEquals("fb://page/000000000000000", drawer(main, R.id.like).getDataString());
        assertTrue(drawer(main, R.id.tweet).getDataString().startsWith("https://twitter.com/intent/tweet?"));
        Intent mail = drawer(main, R.id.feedback);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The wrapped feedback intent carries the e-mail MIME type.
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        View header = main.navigationView.getHeaderView(0);
        assertEquals(app.getString(R.string.idm_app_name), ((TextView) header.findViewById(R.id.app)).getText().toString());
        // Unlike the about screen, the header shows the version with no space.
        assertEquals("Version1.0", ((TextView) header.findViewById(R.id.ver)).getText().toString());
        header.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + PKG, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void shortcutRequestedOnceAcrossTwoLaunches() {
        // Two launches in one test, and exactly one install-shortcut broadcast means the second
        // launch does not request it again.
        launch();
        launch();
        ArrayList<Intent> shortcuts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                shortcuts.add(i);
        assertEquals(1, shortcuts.size());
        assertEquals(app.getString(R.string.idm_app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut carries the app's name and opens StartActivity by class name.
        assertEquals(StartActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void storagePermissionRequestedAndAnswerShowsSnackbar() {
        StartActivity main = launch().get();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // StartActivity asks for write access to external storage with request code 1.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        View screen = main.getWindow().getDecorView();
        // The results are fed straight to the callback rather than through a permission dialog.
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The waits let the snackbar be added before shows scans the whole decor view for its
        // message.
        idle(100);
        assertTrue(shows(screen, main.getString(R.string.permision_available_storage)));
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(600);
        assertTrue(shows(screen, main.getString(R.string.permissions_not_granted)));
    }

    @Test
    public void rateDialogAfterTenLaunchesAndNeverAfterAnAnswer() {
        ActivityController<StartActivity> main = launch();
        // launch() counts as launch 1, so launches 2 through 9 are eight resume cycles, and no
        // dialog may appear yet.
        for (int launches = 2; launches <= 9; launches++)
            main.pause().stop().start().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The tenth cycle shows the rate dialog.
        main.pause().stop().start().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Pressing the negative button is the answer after which the dialog must not return.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Three more cycles must show no further dialog, so the shown list still holds only the
        // first.
        for (int launches = 0; launches < 3; launches++)
            main.pause().stop().start().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adViewsInPlaceAndIdle() {
        StartActivity main = launch().get();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.adViewContainer);
        AdView ad = null;
        // Keeps the last AdView child of the container and ignores children of any other type.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof AdView)
                ad = (AdView) container.getChildAt(i);
        assertNotNull(ad);
        // The ad view holds no child views.
        assertEquals(0, ad.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.startAppBanner).getVisibility());
    }

    @Test
    public void prefsHelperKeepsEachKeyInItsOwnFile() {
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.putInt("count", 3);
        prefs.putBoolean("flag", true);
        // Written after count, so reading 3 back shows that a later key did not overwrite an
        // earlier one.
        prefs.putInt("other", 5);
        assertEquals(3, prefs.getInt("count", 0));
        assertTrue(prefs.getBoolean("flag", false));
    }

    @Test
    public void searchUrlIndexRule() {
        settings.setSearchUrl("https://custom.example/?q=");
        // Index 0 uses the custom URL, and index n from 1 up uses SEARCH_ENGINES[n - 1], so 1
        // gives the first entry and the array length gives the last.
        settings.setSearchEngine(0);
        assertEquals("https://custom.example/?q=", settings.getSearchUrl());
        settings.setSearchEngine(1);
        assertEquals(Constants.SEARCH_ENGINES[0], settings.getSearchUrl());
        settings.setSearchEngine(Constants.SEARCH_ENGINES.length);
        assertEquals(Constants.SEARCH_ENGINES[Constants.SEARCH_ENGINES.length - 1], settings.getSearchUrl());
    }

    @Test
    public void splitIntoChunksPieces() {
        StringBuilder data = new StringBuilder();
        // Builds 170 characters that cycle from a to z.
        for (int i = 0; i < 170; i++)
            data.append((char) ('a' + i % 26));
        ArrayList<Integer> sizes = new ArrayList<>();
        // Splitting 170 characters by 80 gives 80, 80 and a 10-character remainder, and joining
        // the pieces restores the input.
        ArrayList<String> pieces = AppConfig.splitIntoChunks(data.toString(), 80);
        for (String piece : pieces)
            sizes.add(piece.length());
        assertEquals(Arrays.asList(80, 80, 10), sizes);
        assertEquals(data.toString(), String.join("", pieces));
        // Empty input yields no pieces, not one empty piece.
        assertTrue(AppConfig.splitIntoChunks("", 80).isEmpty());
    }
}
