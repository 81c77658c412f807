package com.dorbevia.mp4.video.downloader.view.webview;

import android.content.res.Resources;

import com.dorbevia.mp4.video.downloader.App;

/**
 * The toolbar's drawer arrow. The resources argument is the caller's; the drawable is themed from
 * the application context.
 */
public class DrawerArrowDrawable extends android.support.v7.graphics.drawable.DrawerArrowDrawable {

    public DrawerArrowDrawable(Resources resources) {
        super(App.context);
    }

    /**
     * Mirrors the arrow, so it points the other way once the drawer is open.
     */
    public void setFlipped(boolean flipped) {
        setVerticalMirror(flipped);
    }
}
