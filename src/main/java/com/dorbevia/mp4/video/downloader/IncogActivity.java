/*
 * Incognito variant of WebActivity. isIncognito reports true, and closeIncognito clears browsing
 * data before finishing the activity. Opening the home page runs the parent's home page logic and
 * then calls updateUrl with a null URL.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class IncogActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public synchronized void openHomePage() {
        super.openHomePage();
        updateUrl((String) null, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void loadUrl(String url, String header) {
        super.loadUrl(url, header);
    }

    @Override
    public boolean isIncognito() {
        return true;
    }

    @Override
    public void closeIncognito() {
        clearBrowsingData();
        finish();
    }
}
