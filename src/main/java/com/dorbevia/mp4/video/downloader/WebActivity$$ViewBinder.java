/*
 * Connects WebActivity's view fields to the inflated layout. bind looks up each view by its
 * resource ID in source through the ButterKnife Finder, casts it to the field's type and stores it
 * on the target. unbind clears those same 29 fields back to null. Every lookup is required, so a
 * layout missing any of these IDs fails during bind. Any field added to one method must also be
 * added to the other.
 */
package com.dorbevia.mp4.video.downloader;

import butterknife.ButterKnife;

/**
 * T is bounded by WebActivity, so subclasses such as StartActivity receive the same bindings.
 */
public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each "field '...'" string only labels the error raised when the view is missing or its
        // type does not match the field; the lookup itself uses the ID alone.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.progressView = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'progressView'"), R.id.progress, "field 'progressView'");
        target.toolbarLayout = finder.castView(finder.findRequiredView(source, R.id.toolbar_base, "field 'toolbarLayout'"), R.id.toolbar_base, "field 'toolbarLayout'");
        // Several fields use IDs whose names differ from the field name, such as container and
        // R.id.frame here, so match by ID when renaming either side.
        target.container = finder.castView(finder.findRequiredView(source, R.id.frame, "field 'container'"), R.id.frame, "field 'container'");
        target.fab = finder.castView(finder.findRequiredView(source, R.id.fab, "field 'fab'"), R.id.fab, "field 'fab'");
        target.ui = finder.castView(finder.findRequiredView(source, R.id.main_ui, "field 'ui'"), R.id.main_ui, "field 'ui'");
        target.btnAddTab = finder.castView(finder.findRequiredView(source, R.id.image_add_tab, "field 'btnAddTab'"), R.id.image_add_tab, "field 'btnAddTab'");
        target.addBar = finder.castView(finder.findRequiredView(source, R.id.add_tab, "field 'addBar'"), R.id.add_tab, "field 'addBar'");
        target.btnNewTab = finder.castView(finder.findRequiredView(source, R.id.button_add_tab, "field 'btnNewTab'"), R.id.button_add_tab, "field 'btnNewTab'");
        target.btnIncognito = finder.castView(finder.findRequiredView(source, R.id.button_incognito, "field 'btnIncognito'"), R.id.button_incognito, "field 'btnIncognito'");
        target.btnFullScreen = finder.castView(finder.findRequiredView(source, R.id.button_full_screen, "field 'btnFullScreen'"), R.id.button_full_screen, "field 'btnFullScreen'");
        target.btnHistory = finder.castView(finder.findRequiredView(source, R.id.button_history, "field 'btnHistory'"), R.id.button_history, "field 'btnHistory'");
        target.row1 = finder.castView(finder.findRequiredView(source, R.id.overflow_row_1, "field 'row1'"), R.id.overflow_row_1, "field 'row1'");
        target.btnBookmarks = finder.castView(finder.findRequiredView(source, R.id.button_bookmarks, "field 'btnBookmarks'"), R.id.button_bookmarks, "field 'btnBookmarks'");
        target.btnDownloads = finder.castView(finder.findRequiredView(source, R.id.button_downloads, "field 'btnDownloads'"), R.id.button_downloads, "field 'btnDownloads'");
        target.btnSettings = finder.castView(finder.findRequiredView(source, R.id.button_settings, "field 'btnSettings'"), R.id.button_settings, "field 'btnSettings'");
        target.btnExit = finder.castView(finder.findRequiredView(source, R.id.button_exit, "field 'btnExit'"), R.id.button_exit, "field 'btnExit'");
        target.row2 = finder.castView(finder.findRequiredView(source, R.id.overflow_row_2, "field 'row2'"), R.id.overflow_row_2, "field 'row2'");
        target.layoutOverflow = finder.castView(finder.findRequiredView(source, R.id.overflow, "field 'layoutOverflow'"), R.id.overflow, "field 'layoutOverflow'");
        target.btnTabs = finder.castView(finder.findRequiredView(source, R.id.btn_tabs, "field 'btnTabs'"), R.id.btn_tabs, "field 'btnTabs'");
        target.btnOverflow = finder.castView(finder.findRequiredView(source, R.id.btn_overflow, "field 'btnOverflow'"), R.id.btn_overflow, "field 'btnOverflow'");
        // lowerControlBar anchors StartActivity's permission Snackbars, so those calls depend on
        // bind having run first.
        target.lowerControlBar = finder.castView(finder.findRequiredView(source, R.id.lower_bar, "field 'lowerControlBar'"), R.id.lower_bar, "field 'lowerControlBar'");
        target.navigationView = finder.castView(finder.findRequiredView(source, R.id.navigationView, "field 'navigationView'"), R.id.navigationView, "field 'navigationView'");
        target.button_download = finder.castView(finder.findRequiredView(source, R.id.button_download, "field 'button_download'"), R.id.button_download, "field 'button_download'");
        target.navigationViewRight = finder.castView(finder.findRequiredView(source, R.id.navigationViewRight, "field 'navigationViewRight'"), R.id.navigationViewRight, "field 'navigationViewRight'");
        // drawer maps to R.id.browser_drawer and tabs to R.id.tabs_list, again under different
        // names.
        target.drawer = finder.castView(finder.findRequiredView(source, R.id.browser_drawer, "field 'drawer'"), R.id.browser_drawer, "field 'drawer'");
        target.tabHost = finder.castView(finder.findRequiredView(source, R.id.tab_host, "field 'tabHost'"), R.id.tab_host, "field 'tabHost'");
        target.download_relative = finder.castView(finder.findRequiredView(source, R.id.downloads_relative, "field 'download_relative'"), R.id.downloads_relative, "field 'download_relative'");
        target.tabs = finder.castView(finder.findRequiredView(source, R.id.tabs_list, "field 'tabs'"), R.id.tabs_list, "field 'tabs'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.progressView = null;
        target.toolbarLayout = null;
        target.container = null;
        target.fab = null;
        target.ui = null;
        target.btnAddTab = null;
        target.addBar = null;
        target.btnNewTab = null;
        target.btnIncognito = null;
        target.btnFullScreen = null;
        target.btnHistory = null;
        target.row1 = null;
        target.btnBookmarks = null;
        target.btnDownloads = null;
        target.btnSettings = null;
        target.btnExit = null;
        target.row2 = null;
        target.layoutOverflow = null;
        target.btnTabs = null;
        target.btnOverflow = null;
        target.lowerControlBar = null;
        target.navigationView = null;
        target.button_download = null;
        target.navigationViewRight = null;
        target.drawer = null;
        target.tabHost = null;
        target.download_relative = null;
        // tabs is the last field bound and the last one cleared; keep both lists matched when a
        // view is added or removed.
        target.tabs = null;
    }
}
