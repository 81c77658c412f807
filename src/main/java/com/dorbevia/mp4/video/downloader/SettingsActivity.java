/*
 * Edits the stored browser and download settings. onCreate copies each PreferenceManager value
 * into its text field or check box, and the OK button writes all of them back through save before
 * closing. Leaving any other way, such as with Back, keeps the old values. Saving also starts or
 * stops ClipboardService, so the clipboard watcher matches the check box at once and not only at
 * the next app start.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorbevia.mp4.video.downloader.helper.PreferenceManager;

/**
 * Shows the stored settings and saves them through PreferenceManager.
 */
public class SettingsActivity extends AppCompatActivity {
    PreferenceManager settings;
    EditText homePage, downloadPath;
    CheckBox checkClipboard, clearHistory, clearCookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settings = PreferenceManager.getInstance();
        homePage = (EditText) findViewById(R.id.home_page);
        downloadPath = (EditText) findViewById(R.id.download_path);
        checkClipboard = (CheckBox) findViewById(R.id.check_clipboard);
        clearHistory = (CheckBox) findViewById(R.id.clear_history);
        clearCookies = (CheckBox) findViewById(R.id.clear_cookies);

        homePage.setText(settings.getHomePage());
        // The raw setting is shown here; App.getDownloadPath turns a relative name into a folder
        // under public external storage.
        downloadPath.setText(settings.getDownloadPath());
        checkClipboard.setChecked(settings.isCheckClipboard());
        clearHistory.setChecked(settings.isClearHistoryOnExit());
        clearCookies.setChecked(settings.isClearCookiesOnExit());

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
    }

    /**
     * Stores every field; the clipboard watcher is started or stopped to match.
     */
    void save() {
        // Each text is trimmed before it is stored.
        settings.setHomePage(homePage.getText().toString().trim());
        // Stored as typed after trimming; nothing here checks that the folder exists or can be
        // written.
        settings.setDownloadPath(downloadPath.getText().toString().trim());
        settings.setCheckClipboard(checkClipboard.isChecked());
        settings.setClearHistoryOnExit(clearHistory.isChecked());
        settings.setClearCookiesOnExit(clearCookies.isChecked());
        Intent clipboard = new Intent(this, ClipboardService.class);
        // Starting an already running service only delivers another start command to it, and
        // stopping a service that is not running has no effect, so either branch may repeat.
        if (checkClipboard.isChecked())
            startService(clipboard);
        else
            stopService(clipboard);
    }
}
