/*
 * Entry activity that builds on WebActivity. On creation it checks the write-storage permission
 * and routes the launch intent through the same path as later intents. It also installs a launcher
 * shortcut once and sets up two ad banners that stand in for each other when one fails to load.
 * Saved page titles and URLs are copied into HistoryProvider, and back presses go to navigateBack.
 * Permission replies with request code 1 show a Snackbar on the lower control bar. Tab switching
 * is turned off, and minimizing sends the task to the back.
 */
package com.dorbevia.mp4.video.downloader;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dorbevia.mp4.video.downloader.helper.HistoryProvider;
import com.kobakei.ratethisapp.RateThisApp;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class StartActivity extends WebActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The current Facebook banner; it is replaced by a new instance when the StartApp banner
     * fails, so it is reassigned rather than final.
     */
    private AdView adView;

    /**
     * Assigned in onCreate only after the launch intent is handled; saveHistory skips the provider
     * insert while it is still null.
     */
    ContentResolver contentResolver;

    private String logTag = "DownloadDialog";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation; when access is already granted it only logs.
        checkStoragePermission();

        // The launch intent goes through onNewIntent, so the first start and later intents share
        // the same transition and handleIntent path.
        onNewIntent(getIntent());

        // The flag is written before the broadcast, so the shortcut request is sent once while
        // this preference persists, even if the launcher ignores it.
        if (!PrefsHelper.getInstance(this).getBoolean("short_cut_installed", false)) {
            PrefsHelper.getInstance(this).putBoolean("short_cut_installed", true);
            createShortcut();
        }

        contentResolver = getContentResolver();

        // The StartApp banner starts hidden and is shown only if the Facebook banner reports an
        // error.
        final Banner startAppBanner = (Banner)findViewById(R.id.startAppBanner);
        startAppBanner.hideBanner();

        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        adView = new AdView(StartActivity.this, AppConfig.FB_PLACEMENT_ID_1, AdSize.BANNER_320_50);
        adViewContainer.addView(adView);
        adView.loadAd();

        // Falls back to the StartApp banner when the Facebook banner fails
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                startAppBanner.showBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }
            @Override
            public void onAdClicked(Ad ad) {
            }
        };

        // The same listener object is attached to the replacement banner below, so a later error
        // there shows the StartApp banner again.
        adView.setAdListener(adListener);


        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {

            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // The swap happens only on API levels above 14; on older levels a StartApp failure
                // changes nothing.
                if(android.os.Build.VERSION.SDK_INT>14) {
                    RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
                    // The old AdView is removed and destroyed before a new one with the second
                    // placement ID takes its place in the container.
                    adViewContainer.removeView(adView);
                    adView.destroy();
                    adView = new AdView(StartActivity.this, AppConfig.FB_PLACEMENT_ID_2, AdSize.BANNER_320_50);
                    adViewContainer.addView(adView);
                    adView.loadAd();
                    adView.setAdListener(adListener);
                    // Hidden again so that only the new Facebook banner occupies the space while
                    // it loads.
                    startAppBanner.hideBanner();
                }
            }

            @Override
            public void onClick(View view) {

            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();

        // Records this start with RateThisApp before asking it whether its rate dialog is due.
        RateThisApp.onStart(this);

        RateThisApp.showRateDialogIfNeeded(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a teardown before onCreate assigned the banner; the banner is
        // released before the superclass is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void createShortcut() {
        // The legacy install-shortcut broadcast; 'duplicate' set to false asks the launcher not to
        // add a second copy, and the shortcut opens this activity.
        Intent installer = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        installer.putExtra("duplicate", false);
        installer.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.idm_app_name));

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(),
                R.drawable.ic_launcher);

        installer.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);

        Intent shortcutIntent = new Intent(this.getApplicationContext(), StartActivity.class);
        installer.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        this.sendBroadcast(installer);
    }

    @Override
    public synchronized void handleBackPressed() {
        navigateBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applied on each incoming intent, including the launch intent passed in from onCreate.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);

        // FROM_MAIN only adds a log line; the intent is handled the same way either way.
        if (intent.hasExtra("FROM_MAIN")) {
            AppConfig.log("FROM_MAIN ");
        }
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // handlePause runs after the superclass pause.
        handlePause();
    }

    @Override
    public void saveHistory(String title, String url) {
        // The superclass is called first; the provider insert below needs a title, a url and a
        // resolver to be present.
        super.saveHistory(title, url);
        if (title != null & url != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", url);
            contentValues.put("title", title);
            if (contentResolver != null) {
                contentResolver.insert(HistoryProvider.HISTORY_URI, contentValues);
            }
        }
    }

    @Override
    public boolean isTabSwitchEnabled() {
        // Returning false turns off tab switching for this activity.
        return false;
    }

    @Override
    public void minimizeApp() {
        // Passing true lets the task move back even when this activity is not its root.
        moveTaskToBack(true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    /**
     * Checks the storage permission. If the permission was not granted, the user is
     * prompted to allow it.
     */
    @Override
    public void checkStoragePermission() {
        Log.i(logTag, "Show storage button pressed. Checking permission.");
        // If the permission is granted this only logs; otherwise the request path runs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Storage permission has not been granted.
            requestStoragePermission();

        } else {
            Log.i(logTag, "storage permission has already been granted. Displaying camera preview.");
        }

    }

    private void requestStoragePermission() {

        Log.i(logTag, "CAMERA permission has NOT been granted. Requesting permission.");


        // Explain why the permission is needed before asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(logTag, "Displaying storage permission rationale to provide additional context.");
            // The Snackbar stays until its OK action is tapped, and the request is sent only from
            // that tap.
            Snackbar.make(lowerControlBar, R.string.storage_permission_message,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(StartActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .show();
        } else {
            // Request code 1 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 is handled; other codes get no Snackbar and never reach super.
        if (requestCode == 1) {
            Log.d(logTag, "Received response for Storage permission request.");

            // Success needs exactly one result, and that result must be granted; an empty array,
            // as from an interrupted request, falls to the denied branch.
            if (grantResults.length==1&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                Log.d(logTag, "Storage permission has now been granted. Showing preview.");

                Snackbar.make(lowerControlBar, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                Log.i(logTag, "STORAGE permission was NOT granted.");
                Snackbar.make(lowerControlBar, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
                // Only the denied branch passes the result on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }



}
