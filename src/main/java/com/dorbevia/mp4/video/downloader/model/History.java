/*
 * Plain mutable holder for one stored history or bookmark entry; setters exist for url, title and
 * icon, while id is assigned directly.
 */
package com.dorbevia.mp4.video.downloader.model;

/**
 * One history or bookmark row.
 */
public class History {
    public int id;
    public String title;
    public String url;
    public int icon;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
