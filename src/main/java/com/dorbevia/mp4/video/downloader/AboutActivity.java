/*
 * Fills the about screen with the app name from a string resource and the version name that the
 * package manager holds for this installed package. If that lookup fails, the error is only logged
 * and the version line keeps whatever the layout gives it.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorbevia.mp4.video.downloader.view.CustomTextView;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((CustomTextView) findViewById(R.id.app)).setText(R.string.idm_app_name);
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((CustomTextView) findViewById(R.id.ver)).setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.log("no package info " + e.getMessage());
        }
    }
}
