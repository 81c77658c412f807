/*
 * Wraps one SharedPreferences file named "settings" in typed getters and setters for browser and
 * download options. getInstance creates the single instance lazily, and its private constructor
 * fills the static preferences handle, so every accessor relies on that first call. Getters return
 * a fixed default when a key is absent. Setters write through apply(), which updates the in-memory
 * values at once and saves to disk in the background. Keys live in Name or as inline literals, and
 * each getter and its setter must use the same key.
 */
package com.dorbevia.mp4.video.downloader.helper;

import android.content.SharedPreferences;
import android.os.Environment;

import com.dorbevia.mp4.video.downloader.App;
import com.dorbevia.mp4.video.downloader.R;
import com.dorbevia.mp4.video.downloader.helper.constants.Constants;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PreferenceManager {

    private static PreferenceManager sInstance;
    // Static but filled by the constructor, so it is null until the first getInstance.
    private static SharedPreferences preferences;

    // These strings are the keys stored on disk; renaming one leaves values saved under the old
    // key unread.
    static class Name {

        // Search engines
        protected static final String SEARCH_ENGINE = "all_search";
        protected static final String SEARCH_CHOICE = "all_searchurl";
        // Default user agent
        protected static final String USER_AGENT = "all_userAgentString";
        protected static final String USER_AGENT_CHOICE = "all_agentchoose";
        //Sync
        protected static final String SYNC_HISTORY = "all_syncHistory";
        // Mobile/desktop browser options
        protected static final String DOWNLOAD_LOCATION = "all_download";
        protected static final String USE_LOCATION = "all_location";
        protected static final String SEARCH_URL = "all_saveUrl";
        protected static final String BLOCK_IMAGES = "all_blockimages";
        protected static final String AD_BLOCK = "all_thirdParty";
        protected static final String OVERVIEW_MODE = "all_overviewmode";
        protected static final String FLASH_SUPPORT = "all_enableflash";
        protected static final String THEME = "all_darkTheme";
        protected static final String CLEAR_COOKIES_EXIT = "all_clearCookiesExit";
        protected static final String CLEAR_HISTORY_EXIT = "all_clearHistoryExit";
        protected static final String SEARCH_SUGGESTIONS_CHOICE = "all_GoogleSearchSuggestions";
        protected static final String USE_WIDE_VIEWPORT = "all_wideviewport";
        protected static final String SAVE_PASSWORDS = "all_passwords";
        protected static final String TEXT_REFLOW = "all_textreflow";
        protected static final String COLOR_MODE = "all_colorMode";
        protected static final String SAVED_MEMORY = "all_memory";
        protected static final String URL_CONTENT = "all_urlContent";
        protected static final String FULL_SCREEN = "all_hidestatus";
        protected static final String SAVE_CACHE = "all_cache";
        private Name() {}
    }


    public String getHomePage() {
        // Uses the same "all_home" key as setHomePage; "about:home" is returned until a page is
        // saved.
        return preferences.getString("all_home", "about:home");
    }


    private PreferenceManager() {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = App.instance.getSharedPreferences("settings", 0);
    }

    public static PreferenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceManager();
        }
        return sInstance;
    }

    public boolean isBlockImages() {
        return preferences.getBoolean(Name.BLOCK_IMAGES, false);
    }

    public boolean isThirdParty() {
        return preferences.getBoolean(Name.AD_BLOCK, false);
    }

    public boolean isCache() {
        return preferences.getBoolean(Name.SAVE_CACHE, false);
    }

    public boolean isClearCookiesOnExit() {
        return preferences.getBoolean(Name.CLEAR_COOKIES_EXIT, false);
    }

    public boolean isClearHistoryOnExit() {
        return preferences.getBoolean(Name.CLEAR_HISTORY_EXIT, false);
    }

    public boolean isColorMode() {
        return preferences.getBoolean(Name.COLOR_MODE, true);
    }

    public String getDownloadPath() {
        // The default is the platform's standard downloads folder name, a name rather than an
        // absolute path.
        return preferences.getString(Name.DOWNLOAD_LOCATION, Environment.DIRECTORY_DOWNLOADS);
    }

    public int getFlashMode() {
        return preferences.getInt(Name.FLASH_SUPPORT, 0);
    }


    /**
     * @return Should search suggestions appear while searching.
     */
    public boolean isGoogleSearchSuggestions() {
        return preferences.getBoolean(Name.SEARCH_SUGGESTIONS_CHOICE, true);
    }


    public boolean isCheckClipboard() {
        // Inline key shared with setCheckClipboard.
        return preferences.getBoolean("all_checkclipboard", true);
    }


    /**
     * @return if the status bar should be hidden
     */
    public boolean isHideStatusBar() {
        return preferences.getBoolean(Name.FULL_SCREEN, false);
    }




    /**
     * @return enable location API
     */
    public boolean isLocation() {
        return preferences.getBoolean(Name.USE_LOCATION, false);
    }

    public String getMemory() {
        // An empty string means nothing has been saved.
        return preferences.getString(Name.SAVED_MEMORY, "");
    }

    /**
     * @return whether overview mode is enabled
     */
    public boolean isOverviewMode() {
        return preferences.getBoolean(Name.OVERVIEW_MODE, true);
    }




    /**
     * @return enable multiple windows
     */
    public boolean isNewWindows() {
        return preferences.getBoolean("all_newwindows", true);
    }



    /**
     * @return type of rendering
     */
    public int getRenderMode() {
        return preferences.getInt("all_renderMode", 0);
    }

    /**
     * @return enable reopen closed tabs
     */
    public boolean isRestoreClosedTabs() {
        return preferences.getBoolean("all_restoreclosed", true);
    }

    /**
     * @return save passwords
     */
    public boolean isPasswords() {
        return preferences.getBoolean(Name.SAVE_PASSWORDS, true);
    }

    /**
     * @return Search Engine Choice.
     */
    public int getSearchEngine() {
        return preferences.getInt(Name.SEARCH_ENGINE, 1);
    }

    /**
     * The engine's name in the search_engines array, "Custom" for engine 0.
     */
    public String getSearchEngineName() {
        // The engine number indexes the array directly, so the array order must match the engine
        // numbers; the default 1 picks the second entry.
        return App.instance.getResources().getStringArray(R.array.search_engines)[getSearchEngine()];
    }

    public String getSearchUrl() {
        // Engine n ≥ 1 picks Constants.SEARCH_ENGINES[n - 1], so engine 3 gives index 2. Engine 0
        // returns the custom URL saved by setSearchUrl, or a fixed default URL if none was saved.
        return preferences.getInt(Name.SEARCH_ENGINE, 1) != 0 ? Constants.SEARCH_ENGINES[preferences.getInt(Name.SEARCH_ENGINE, 1) - 1] : preferences.getString(Name.SEARCH_CHOICE, "http://www.dailymotion.com/relevance/search/");
    }


    /**
     * @return the text reflow.
     */
    public boolean isTextReflow() {
        return preferences.getBoolean(Name.TEXT_REFLOW, false);
    }

    /**
     * The text size value.
     */
    public int getTextSize() {
        return preferences.getInt("all_textsize", 3);
    }


    public int getUrlContent() {
        return preferences.getInt(Name.URL_CONTENT, 0);
    }

    /**
     * Determines whether or not dark theme is enabled.
     *
     * @return true if dark theme is enabled, false otherwise
     */
    public boolean isDarkTheme() {
        return preferences.getBoolean(Name.THEME, false);

    }


    /**
     * The type of user agent currently being used.
     *
     * @return user choice
     */
    public int getUserAgentChoice() {
        return preferences.getInt(Name.USER_AGENT_CHOICE, 1);
    }


    /**
     * Get the user's own user agent string preference.
     *
     * @return string preference for User Agent
     */
    public String getUserAgent(String userAgentString) {
        // The caller's string is the default, so a saved custom agent wins and otherwise the
        // argument comes back unchanged.
        return preferences.getString(Name.USER_AGENT, userAgentString);
    }

    /**
     * @return Use the wide viewport.
     */
    public boolean isWideViewport() {
        return preferences.getBoolean(Name.USE_WIDE_VIEWPORT, true);
    }

    private void saveBoolean(String key, boolean value) {
        // Each save opens its own editor, so consecutive setter calls become separate writes.
        preferences.edit().putBoolean(key, value).apply();
    }


    private void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }


    /**
     * @param thirdParty 屏蔽第三方
     */
    public void setThirdParty(boolean thirdParty) {
        saveBoolean(Name.AD_BLOCK, thirdParty);
    }

    public void setCache(boolean b) {
        saveBoolean(Name.SAVE_CACHE, b);
    }

    public void setClearCookiesOnExit(boolean b) {
        saveBoolean(Name.CLEAR_COOKIES_EXIT, b);
    }

    public void setClearHistoryOnExit(boolean b) {
        saveBoolean(Name.CLEAR_HISTORY_EXIT, b);
    }


    public void setDownloadPath(String s) {
        saveString(Name.DOWNLOAD_LOCATION, s);
    }


    public void setGoogleSearchSuggestions(boolean b) {
        saveBoolean(Name.SEARCH_SUGGESTIONS_CHOICE, b);
    }


    public void setCheckClipboard(boolean b) {
        saveBoolean("all_checkclipboard", b);
    }


    public void setCrashReporting(boolean b) {
        saveBoolean("CHECK_CRASH_REPORTING", b);
    }

    /**
     * @param homepage 首页
     */

    public void setHomePage(String homepage) {
        saveString("all_home", homepage);
    }



    public void setLocation(boolean b) {
        saveBoolean(Name.USE_LOCATION, b);
    }

    public void setMemory(String s) {
        saveString(Name.SAVED_MEMORY, s);
    }

    /**
     * @param saveUrl the search url.
     */
    public void setSaveUrl(String saveUrl) {
        // Writes SEARCH_URL, a different key from SEARCH_CHOICE, which setSearchUrl writes and
        // getSearchUrl reads.
        saveString(Name.SEARCH_URL, saveUrl);
    }

    public void setPasswords(boolean b) {
        saveBoolean(Name.SAVE_PASSWORDS, b);
    }

    public void setSearchEngine(int engine) {
        // 0 selects the custom URL in getSearchUrl; any other value n indexes the constant list at
        // n - 1 and the names array at n.
        saveInt(Name.SEARCH_ENGINE, engine);
    }

    public void setSearchUrl(String url) {
        // Read by getSearchUrl only while the engine is 0.
        saveString(Name.SEARCH_CHOICE, url);
    }


    public void setSyncHistory(boolean b) {
        saveBoolean(Name.SYNC_HISTORY, b);
    }


    public void setAgentChoice(int n) {
        saveInt(Name.USER_AGENT_CHOICE, n);
    }

    /**
     * @param customUserAgent 自定义用户代理
     */
    public void setUserAgent(String customUserAgent) {
        saveString(Name.USER_AGENT, customUserAgent);
    }



}
