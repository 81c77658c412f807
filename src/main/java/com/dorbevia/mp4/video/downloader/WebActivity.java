/*
 * Runs the in-app browser on top of BaseDownloadActivity. Each tab is a WebView stacked in one
 * container, with only the current one visible, and newTab keeps three structures in step:
 * webViews, the tabTitles behind the tabs drawer, and the mediaLinks map. Page callbacks collect
 * URLs with a media extension into their own tab's list, and the download badge counts the current
 * tab's list. Confirming the download dialog turns each of those links into a DownloadItem sent to
 * the download service. showPanel swaps between the browser, the history and bookmarks host and
 * the downloads list, and Back steps out through these layers before leaving.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevia.mp4.video.downloader.down.BaseDownloadActivity;
import com.dorbevia.mp4.video.downloader.down.DownloadItem;
import com.dorbevia.mp4.video.downloader.fragments.BookmarkFragment;
import com.dorbevia.mp4.video.downloader.fragments.HistoryFragment;
import com.dorbevia.mp4.video.downloader.helper.HistoryProvider;
import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.PreferenceManager;
import com.dorbevia.mp4.video.downloader.helper.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import butterknife.ButterKnife;

/**
 * The browser: tabs of web views, the address field, the overflow panel, the tabs drawer and the
 * panels for downloads, history and bookmarks. Media links that a tab's page loads are kept for
 * that tab and can be downloaded from the download button.
 */
public class WebActivity extends BaseDownloadActivity implements View.OnClickListener {

    // Bound by WebActivity$$ViewBinder.
    Toolbar toolbar;
    ProgressBar progressView;
    LinearLayout toolbarLayout;
    FrameLayout container;
    /**
     * Serves as the badge on the download button that shows how many media links the current tab
     * has.
     */
    TextView fab;
    LinearLayout ui;
    ImageView btnAddTab;
    LinearLayout addBar;
    TextView btnNewTab;
    TextView btnIncognito;
    TextView btnFullScreen;
    TextView btnHistory;
    LinearLayout row1;
    TextView btnBookmarks;
    TextView btnDownloads;
    TextView btnSettings;
    TextView btnExit;
    LinearLayout row2;
    RelativeLayout layoutOverflow;
    ImageView btnTabs;
    ImageView btnOverflow;
    LinearLayout lowerControlBar;
    NavigationView navigationView;
    FrameLayout button_download;
    NavigationView navigationViewRight;
    DrawerLayout drawer;
    RelativeLayout tabHost;
    RelativeLayout download_relative;
    ListView tabs;

    PreferenceManager searchSettings;
    /**
     * Cached hint text; an empty value means it must be read again from the settings, which
     * showSearchEngineDialog forces by clearing it.
     */
    String searchEngineName = "";
    EditText addressField;

    /**
     * Index i of webViews and of tabTitles describe the same tab; nameTab depends on this through
     * indexOf.
     */
    final ArrayList<WebView> webViews = new ArrayList<>();
    final ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Every WebView in webViews has an entry here from newTab onward, which the get calls below
     * assume.
     */
    final HashMap<WebView, ArrayList<String>> mediaLinks = new HashMap<>();
    ArrayAdapter<String> tabsAdapter;
    /**
     * The visible tab; every loadUrl acts on it, so it must be set before the first page is
     * loaded.
     */
    WebView currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Binds the view fields declared above before anything below touches them.
        ButterKnife.bind(this);
        searchSettings = PreferenceManager.getInstance();
        setupDrawer(this);
        // The address field takes the title's place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupRecyclerView();

        // Each listed button goes to onClick below, and ids not handled there fall through to the
        // base class.
        for (View button : new View[]{btnAddTab, btnNewTab, btnIncognito, btnFullScreen, btnHistory,
                btnBookmarks, btnDownloads, btnSettings, btnExit, btnTabs, btnOverflow, button_download}) {
            button.setOnClickListener(this);
        }

        addressField = (EditText) findViewById(R.id.search);
        updateSearchHint();
        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action, Enter included, submits the text; returning true marks the action
            // as handled.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                openAddress(v.getText().toString().trim());
                return true;
            }
        });

        // The adapter reads tabTitles directly, so each change to that list must be followed by
        // notifyDataSetChanged.
        tabsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tabTitles);
        tabs.setAdapter(tabsAdapter);
        tabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchTab(webViews.get(position));
                drawer.closeDrawers();
            }
        });

        // newTab uses tabsAdapter, so the adapter is created above first; the first tab must also
        // be current before openHomePage, since loadUrl acts on currentTab.
        switchTab(newTab());
        openHomePage();
    }

    /**
     * A web address is loaded as it is (http:// is added when it has no scheme); any other text
     * is searched with the chosen engine.
     */
    void openAddress(String text) {
        if (text.isEmpty())
            return;
        if (Util.isValidUrl(text)) {
            loadUrl(text.contains("://") ? text : "http://" + text);
        } else {
            loadUrl(searchSettings.getSearchUrl() + Uri.encode(text));
        }
        addressField.clearFocus();
        showBrowser();
    }

    /**
     * A new, hidden tab with its own list of media links.
     */
    WebView newTab() {
        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The previous page's links are dropped when a new page starts, and the page URL
                // itself is kept when it is a media file, as with a direct video link.
                mediaLinks.get(view).clear();
                addMediaLink(view, url);
                if (view == currentTab) {
                    // false keeps any text the user is still typing in the address field.
                    updateUrl(url, false);
                    updateDownloadBadge();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Every resource the page requests is checked, so media files embedded in the page
                // are caught too.
                addMediaLink(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // Only the current tab names itself, through saveHistory; background tabs are
                // named directly, and in both cases a null title falls back to the URL.
                if (view == currentTab)
                    saveHistory(title, url);
                else
                    nameTab(view, title != null ? title : url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (view == currentTab) {
                    progressView.setProgress(newProgress);
                    // The bar hides once loading reaches 100.
                    progressView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A link the page offers as a file download is only added to the media list here.
                addMediaLink(webView, url);
            }
        });
        // The tab stays hidden until switchTab shows it, and it is appended at the end of every
        // parallel list, so all indexes stay aligned.
        webView.setVisibility(View.GONE);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViews.add(webView);
        mediaLinks.put(webView, new ArrayList<String>());
        tabTitles.add(getString(R.string.new_tab));
        tabsAdapter.notifyDataSetChanged();
        return webView;
    }

    /**
     * Opens a tab on the home page; it comes to the front only when tab switching is enabled.
     */
    void openNewTab() {
        WebView tab = newTab();
        // When switching is off, the tab loads the home page in the background, and the about:home
        // value, which stands for the bookmarks panel, loads nothing.
        if (isTabSwitchEnabled()) {
            switchTab(tab);
            openHomePage();
        } else if (!searchSettings.getHomePage().equals("about:home")) {
            tab.loadUrl(searchSettings.getHomePage());
        }
    }

    void switchTab(WebView tab) {
        // Hiding the old tab first keeps exactly one WebView in the container visible.
        if (currentTab != null)
            currentTab.setVisibility(View.GONE);
        currentTab = tab;
        tab.setVisibility(View.VISIBLE);
        // true replaces whatever the user typed; a tab that has loaded nothing yet gives a null
        // URL, which empties the field.
        updateUrl(tab.getUrl(), true);
        updateDownloadBadge();
        showBrowser();
    }

    void nameTab(WebView tab, String title) {
        // The tab's position in webViews picks its matching title.
        tabTitles.set(webViews.indexOf(tab), title);
        tabsAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps every URL that contains one of the media extensions for the tab.
     */
    void addMediaLink(WebView tab, String url) {
        // A plain substring test, so a match anywhere in the URL counts, the query string
        // included; the break after the first matching extension means each URL is checked for
        // adding at most once.
        for (String ext : Util.getExtensions()) {
            if (url.contains(ext)) {
                if (!mediaLinks.get(tab).contains(url))
                    mediaLinks.get(tab).add(url);
                if (tab == currentTab)
                    updateDownloadBadge();
                break;
            }
        }
    }

    void updateDownloadBadge() {
        // Only the current tab's links are counted, and a count of zero hides the badge.
        int count = mediaLinks.get(currentTab).size();
        fab.setText(String.valueOf(count));
        fab.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    void updateSearchHint() {
        // The engine name is read from the settings only when the cache was cleared, as
        // showSearchEngineDialog does, so the chosen engine shows after that dialog closes.
        if (searchEngineName.equals(""))
            searchEngineName = searchSettings.getSearchEngineName();
        addressField.setHint(searchEngineName);
    }

    public synchronized void openHomePage() {
        String home = searchSettings.getHomePage();
        // The about:home value opens the bookmarks panel instead of loading a page.
        if (home.equals("about:home")) {
            showBookmarks();
        } else {
            loadUrl(home);
            showBrowser();
        }
    }

    /**
     * Shows the URL in the address field. Without replace, text the user is typing is kept.
     */
    public void updateUrl(String url, boolean replace) {
        // Without replace, the field is overwritten only while it does not have focus.
        if (replace || !addressField.hasFocus())
            addressField.setText(url);
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * A header that is not null is sent as the Referer.
     */
    public void loadUrl(String url, String header) {
        if (header != null) {
            HashMap<String, String> headers = new HashMap<>();
            // Only this one extra header is sent with the request.
            headers.put("Referer", header);
            currentTab.loadUrl(url, headers);
        } else {
            currentTab.loadUrl(url);
        }
        // The address field always shows the requested URL, even while the user is typing.
        updateUrl(url, true);
    }

    void showPanel(View panel) {
        // Exactly one of the browser, the fragment host and the downloads list is visible, and the
        // overflow panel is closed in every case.
        for (View view : new View[]{container, tabHost, download_relative}) {
            view.setVisibility(view == panel ? View.VISIBLE : View.GONE);
        }
        layoutOverflow.setVisibility(View.GONE);
    }

    void showFragment(Fragment fragment) {
        showPanel(tabHost);
        // replace swaps out any history or bookmarks fragment shown earlier in the same host.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_host, fragment).commit();
    }

    public void showBrowser() {
        showPanel(container);
    }

    public void showDownloads() {
        showPanel(download_relative);
        refreshList();
    }

    public void showHistory() {
        showFragment(new HistoryFragment());
    }

    public void showBookmarks() {
        showFragment(new BookmarkFragment());
    }

    public void handleIntent(Intent intent) {
        // The extras are checked in this order, so an intent carrying several flags opens only the
        // first matching panel.
        if (intent.getBooleanExtra("downloads", false)) {
            showDownloads();
        } else if (intent.getBooleanExtra(MyIntents.OPEN_HISTORY, false)) {
            showHistory();
        } else if (intent.getBooleanExtra(MyIntents.OPEN_BOOKMARKS, false)) {
            showBookmarks();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // A VIEW intent with a data URL opens that URL in the current tab.
            loadUrl(intent.getDataString());
            showBrowser();
        }
    }

    /**
     * Names the current tab after the page; the page is not stored here.
     */
    public void saveHistory(String title, String url) {
        nameTab(currentTab, title != null ? title : url);
    }

    public boolean isIncognito() {
        return false;
    }

    public boolean isTabSwitchEnabled() {
        return true;
    }

    public void closeIncognito() {
        finish();
    }

    public void minimizeApp() {
        // Here both leaving and minimizing finish the activity.
        closeIncognito();
    }

    public void clearBrowsingData() {
        for (WebView tab : webViews) {
            tab.clearHistory();
            tab.clearCache(true);
            tab.clearFormData();
        }
        // null means no callback is wanted when removal completes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void checkStoragePermission() {
    }

    public void handlePause() {
        // Every tab, not just the visible one, is paused and resumed together.
        for (WebView tab : webViews)
            tab.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (WebView tab : webViews)
            tab.onResume();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public synchronized void handleBackPressed() {
        navigateBack();
    }

    /**
     * Closes an open drawer or the overflow panel, else returns to the browser panel, else goes
     * back in the tab, else leaves.
     */
    public void navigateBack() {
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else if (layoutOverflow.getVisibility() == View.VISIBLE) {
            layoutOverflow.setVisibility(View.GONE);
        } else if (container.getVisibility() != View.VISIBLE) {
            showBrowser();
        } else if (currentTab.canGoBack()) {
            currentTab.goBack();
        } else {
            minimizeApp();
        }
    }

    /**
     * Leaving the main screen applies the exit settings; a private session clears its own data.
     */
    @Override
    protected void onDestroy() {
        // isFinishing separates a real exit from a destroy caused by a configuration change such
        // as rotation, so the exit settings apply only when the user leaves.
        if (isFinishing() && !isIncognito()) {
            if (searchSettings.isClearHistoryOnExit())
                getContentResolver().delete(HistoryProvider.HISTORY_URI, null, null);
            if (searchSettings.isClearCookiesOnExit())
                CookieManager.getInstance().removeAllCookies(null);
        }
        // The activity created every WebView in newTab, so it destroys them all here.
        for (WebView tab : webViews)
            tab.destroy();
        super.onDestroy();
    }

    void toggleFullScreen() {
        // full is true when the flag is currently clear, meaning this call enters full screen and
        // hides the toolbar; the next call reverses both.
        boolean full = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        if (full)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toolbarLayout.setVisibility(full ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks before downloading the current tab's media links.
     */
    void confirmDownloads() {
        int count = mediaLinks.get(currentTab).size();
        // With zero links no dialog is shown.
        if (count == 0)
            return;
        CancelAndRunListener listener = new CancelAndRunListener();
        listener.activity = this;
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.idm_app_name)
                .setMessage(getString(R.string.download_confirm, count))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, new CancelListener())
                .show();
    }

    /**
     * Starts a download of each media link of the current tab and lists it as waiting.
     */
    public void onDialogAccepted() {
        // Ids start at the current time in milliseconds and rise by one per link, so three links
        // started at time T get T, T+1 and T+2 and do not clash with each other.
        long id = System.currentTimeMillis();
        for (String url : mediaLinks.get(currentTab)) {
            DownloadItem item = new DownloadItem();
            item.setId(id++);
            item.setUrl(url);
            item.setName(Uri.parse(url).getLastPathSegment());
            item.setStatus("DATA_STATUS_WAITING");
            startDownloadService(item, "-");
            Intent wait = new Intent(MyIntents.ADD_WAIT);
            // Each item goes out in its own ADD_WAIT local broadcast, carried as a Parcelable.
            wait.putExtra(MyIntents.DATA, item);
            LocalBroadcastManager.getInstance(this).sendBroadcast(wait);
        }
        // A single DOWNLOAD_TOAST broadcast is sent after the loop, not one per link.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MyIntents.DOWNLOAD_TOAST));
    }

    void showSearchEngineDialog() {
        SearchEngineListener itemListener = new SearchEngineListener();
        itemListener.activity = this;
        DefaultSearchEngineListener okListener = new DefaultSearchEngineListener();
        okListener.activity = this;
        // The name is cleared so that the dismiss handler reads again whichever engine is stored
        // by then.
        searchEngineName = "";
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.search_engine)
                .setSingleChoiceItems(R.array.search_engines, searchSettings.getSearchEngine(), itemListener)
                .setPositiveButton(android.R.string.ok, okListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateSearchHint();
                    }
                })
                .show();
    }

    /**
     * Asks for the URL prefix that the words are appended to.
     */
    public void selectCustomSearchEngine() {
        final EditText input = new EditText(this);
        input.setText(searchSettings.getSearchUrl());
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.custom_search_url)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored after trimming; openAddress appends the encoded search words to
                        // this prefix.
                        searchSettings.setSearchUrl(input.getText().toString().trim());
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_engine:
                showSearchEngineDialog();
                return true;
            case R.id.sort:
                // The downloads list is shown first, so the sort is chosen with that list on
                // screen.
                showDownloads();
                showSortDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Any button but the overflow toggle closes the overflow panel; the toggle itself keeps
        // the panel's state so it can flip it below.
        if (v.getId() != R.id.btn_overflow)
            layoutOverflow.setVisibility(View.GONE);
        switch (v.getId()) {
            // The add-tab image and the new-tab button in the panel both open a tab.
            case R.id.image_add_tab:
            case R.id.button_add_tab:
                openNewTab();
                break;
            case R.id.button_incognito:
                startActivity(new Intent(this, IncogActivity.class));
                break;
            case R.id.button_full_screen:
                toggleFullScreen();
                break;
            case R.id.button_history:
                showHistory();
                break;
            case R.id.button_bookmarks:
                showBookmarks();
                break;
            case R.id.button_downloads:
                showDownloads();
                break;
            case R.id.button_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.button_exit:
                // Exit finishes the activity, and onDestroy then applies the exit settings.
                closeIncognito();
                break;
            case R.id.btn_tabs:
                drawer.openDrawer(GravityCompat.END);
                break;
            case R.id.btn_overflow:
                layoutOverflow.setVisibility(layoutOverflow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.button_download:
                confirmDownloads();
                break;
            default:
                // Other ids go to the base class's handler.
                super.onClick(v);
        }
    }
}
