/*
 * Shared activity base that starts analytics and ad SDKs in the lifecycle callbacks and builds the
 * navigation drawer with its toolbar arrow, header and menu actions. Subclasses call setupDrawer
 * once their layout is in place; that call stores the given activity in the activity field, which
 * rateApp and shareText later use to launch intents. Each drawer menu item either calls a
 * WebActivity or StartActivity method in place, when the given activity is of that type, or starts
 * StartActivity with an extra naming the screen to show. A DrawerArrowFlipper animates the toolbar
 * icon from slide events, while an ActionBarDrawerToggle rebuilds the options menu on open and
 * close.
 */
package com.dorbevia.mp4.video.downloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.view.CustomTextView;
import com.dorbevia.mp4.video.downloader.view.webview.DrawerArrowDrawable;
import com.startapp.android.publish.StartAppSDK;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set by setupDrawer; rateApp and shareText dereference it, so they need setupDrawer to have
     * run first.
     */
    Activity activity;
    NavigationView navigationView;
    Toolbar toolbar;
    public DrawerLayout drawerLayout;
    /**
     * Looked up twice: in onCreate against whatever layout is set at that point, and again in
     * setupDrawer from the navigation header, whose result replaces the earlier reference.
     */
    private PlusOneButton plusOneButton;

    private DrawerArrowDrawable drawerArrowDrawable;
    ActionBarDrawerToggle drawerToggle;
    int requestCode = 999;


    /**
     * App-event activation is paired with deactivation in onPause, and both run only on API levels
     * above 14.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT > 14) {
            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT > 14) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    /**
     * Initialises the Facebook SDK and the StartApp SDK with the ids from AppConfig, switches
     * return ads off, and logs a content-view event named after the concrete subclass, so each
     * subclass is reported under its own name. If a subclass sets its layout only after this
     * returns, the plus-one lookup finds nothing, and the null check covers that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT > 14) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        plusOneButton = (PlusOneButton) findViewById(R.id.plus);
        String mUrl = "https://market.android.com/details?id=" + App.context.getPackageName();

        if (plusOneButton != null) {
            plusOneButton.initialize(mUrl, 988);
        }

        StartAppSDK.init(this, AppConfig.START_APP_DEV_ID, AppConfig.START_APP_APP_ID, true);
        StartAppSDK.enableReturnAds(false);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(getClass().getSimpleName())
                .putContentType("Activity")
                .putContentId("1"));
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppConfig.log("onConnectionFailed:" + connectionResult);
    }


    /**
     * Syncs the toggle's indicator with the restored drawer state; the toggle only exists if
     * setupDrawer has already run, hence the null check.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle!=null) {
            drawerToggle.syncState();
        }
    }


    /**
     * The current layout must contain browser_drawer, toolbar and navigationView, because
     * drawerLayout, navigationView and the support action bar are used without null checks further
     * down.
     */
    protected void setupDrawer(final Activity activity) {
        this.activity = activity;
        drawerLayout = (DrawerLayout) findViewById(R.id.browser_drawer);
        // The flipper is registered first and the toggle is added later with addDrawerListener, so
        // both receive the drawer's slide and open/close events.
        DrawerArrowFlipper drawerArrowFlipper = new DrawerArrowFlipper();
        drawerLayout.setDrawerListener(drawerArrowFlipper);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // On API 21 and up, the status and navigation bars become translucent so the layout can
        // draw behind them.
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();

            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setSupportActionBar(toolbar);
        //setup nav drawer
        drawerArrowDrawable = new DrawerArrowDrawable(getResources());

        drawerArrowDrawable.setColor(getResources().getColor(R.color.white));


        // The built-in home button is hidden, and the arrow drawable becomes the toolbar's
        // navigation icon; clicking it opens the start-side drawer.
        if (toolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(drawerArrowDrawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });


        }
        getSupportActionBar().setTitle(getResources().getString(R.string.idm_app_name));


        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {// Listening to navigation drawer item selection
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Flips the item's checked state on each selection, then closes the drawer before
                // acting on the item.
                if (menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);

                drawerLayout.closeDrawers();


                switch (menuItem.getItemId()) {

                    // Browser and downloads are shown in place when the host is a WebActivity;
                    // from any other activity a new StartActivity is started, with a "downloads"
                    // extra for the downloads case.
                    case R.id.browser: {
                        if (activity instanceof WebActivity) {
                            if (drawerLayout != null) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                            }
                            ((WebActivity) activity).showBrowser();
                        } else {
                            Intent intent = new Intent(activity, StartActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    }
                    case R.id.download: {

                        if (activity instanceof WebActivity) {
                            if (drawerLayout != null) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                            }
                            ((WebActivity) activity).showDownloads();
                        } else {
                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra("downloads", true);

                            activity.startActivity(intent);
                        }
                        break;
                    }
                    // History and bookmarks are handled in place only inside StartActivity;
                    // elsewhere StartActivity is started with the matching MyIntents flag so it
                    // can open that screen itself.
                    case R.id.history: {
                        if (activity instanceof StartActivity) {
                            ((StartActivity) activity).showHistory();

                        } else {
                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra(MyIntents.OPEN_HISTORY, true);

                            activity.startActivity(intent);
                        }
                        break;
                    }
                    case R.id.settings: {

                        Intent intent = new Intent(activity, SettingsActivity.class);
                        intent.putExtra(MyIntents.OPEN_SETTINGS, true);
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.bookmarks: {
                        if (activity instanceof StartActivity) {
                            ((StartActivity) activity).showBookmarks();
                        } else {
                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra(MyIntents.OPEN_BOOKMARKS, true);
                            activity.startActivity(intent);
                        }
                        break;
                    }
                    case R.id.rate: {
                        rateApp();
                        break;
                    }
                    case R.id.share: {
                        shareText(getResources().getString(R.string.invitation_message) + "   https://play.google.com/store/apps/details?id=" + App.context.getPackageName());
                        break;
                    }

                    // Tries the Facebook app link first; if starting it throws, for instance
                    // because no app handles that scheme, the web page is opened instead.
                    case R.id.like: {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                            startActivity(i);
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage")));
                        }
                        break;
                    }
                    // Searches the activities that accept a plain-text send for one whose package
                    // starts with the Twitter app package, and pins the intent to that component.
                    // With no match, it opens the web tweet-intent address instead. Any exception
                    // here is swallowed, so a failed share does nothing.
                    case R.id.tweet: {
                        try {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    getResources().getString(R.string.invitation_message) + " " + App.context.getPackageName());
                            shareIntent.setType("text/plain");

                            PackageManager packManager = getPackageManager();
                            List<ResolveInfo> resolvedInfoList = packManager
                                    .queryIntentActivities(shareIntent,
                                            PackageManager.MATCH_DEFAULT_ONLY);

                            boolean resolved = false;
                            for (ResolveInfo resolveInfo : resolvedInfoList) {
                                if (resolveInfo.activityInfo.packageName
                                        .startsWith("com.twitter.android")) {
                                    shareIntent.setClassName(
                                            resolveInfo.activityInfo.packageName,
                                            resolveInfo.activityInfo.name);
                                    resolved = true;
                                    break;
                                }
                            }
                            if (resolved) {
                                startActivity(shareIntent);
                            } else {
                                Intent i = new Intent();
                                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message) + " " + App.context.getPackageName());
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=example_account"));
                                startActivity(i);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Builds an email with the app name as its subject; the message/rfc822 type
                    // steers the chooser toward mail apps.
                    case R.id.feedback: {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@example.com"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.idm_app_name));
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.idm_app_name)));
                        break;
                    }
                    case R.id.add: {
                        Intent intent = new Intent(activity, AddDownloadActivity.class);
                        activity.startActivity(intent);
                        break;
                    }


                    // finish() ends this BaseActivity instance, which is not necessarily the
                    // activity passed to setupDrawer.
                    case R.id.exit: {
                        finish();
                        break;
                    }

                    case R.id.info: {
                        Intent intent = new Intent(activity, AboutActivity.class);
                        activity.startActivity(intent);
                        break;
                    }
                }
                // Returning true marks the selection as handled, so the drawer shows the item as
                // selected.
                return true;

            }
        });

        // Invalidating the options menu on open and on close makes the activity rebuild its menu
        // for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_with, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                Log.d("", "onDrawerClosed: " + getTitle());

                invalidateOptionsMenu();
            }


        };
        drawerLayout.addDrawerListener(drawerToggle);


        // The header holds the app name, the version label, the plus-one button and the rate
        // button; the plus-one reference found here replaces the one from onCreate.
        View header = navigationView.getHeaderView(0);
        CustomTextView app = (CustomTextView) header.findViewById(R.id.app);
        CustomTextView ver = (CustomTextView) header.findViewById(R.id.ver);
        plusOneButton = (PlusOneButton) header.findViewById(R.id.plus);
        String mUrl = "https://market.android.com/details?id=" + App.context.getPackageName();

        if (plusOneButton != null) {
            plusOneButton.initialize(mUrl, 988);
        }

        if (app != null) {
            app.setText(getResources().getString(R.string.idm_app_name));
        }

        // The rate button is looked up and used without a null check, so on API levels above 14
        // the header must contain btn_rate.
        if (android.os.Build.VERSION.SDK_INT > 14) {

            ImageView rate = (ImageView) header.findViewById(R.id.btn_rate);

            rate.setClickable(true);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rateApp();
                }
            });


        }


        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // The label is built by direct concatenation, so versionName "1.2" shows as
            // "Version1.2". A missing package only prints the stack trace and leaves the label
            // unchanged.
            if (ver != null) {
                info = manager.getPackageInfo(
                        this.getPackageName(), 0);
                String version = info.versionName;
                ver.setText("Version" + version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Posting defers syncState until after the drawer's layout pass, so the toggle's indicator
        // matches the drawer when it first appears.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });


    }

    /**
     * Opens the store app through a market URI and, if no activity can handle that, falls back to
     * the web store page. Depends on setupDrawer having set activity.
     */
    public void rateApp() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }


    /**
     * Offers the text through a share chooser, using the localised share string as both subject
     * and chooser title; also depends on activity being set.
     */
    public void shareText(String toShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.context.getResources().getString(R.string.share));
        sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share)));
    }

    /**
     * Opens the drawer only for the home view id; other ids fall through and are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Drives the toolbar drawable from drawer slide events; the open, close and state callbacks
     * are left empty.
     */
    class DrawerArrowFlipper implements DrawerLayout.DrawerListener {

        private boolean flipped;
        private float slideOffset;

        private DrawerArrowFlipper() {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            this.slideOffset = slideOffset;
            if (slideOffset >= .995) {
                flipped = true;
                drawerArrowDrawable.setFlipped(flipped);
            } else if (slideOffset <= .005) {
                flipped = false;
                drawerArrowDrawable.setFlipped(flipped);
            }
            drawerArrowDrawable.setProgress(this.slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

    }
}
