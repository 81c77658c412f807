/*
 * Routes each launch: on the first run it records intro_shown and opens Intro, otherwise it opens
 * StartActivity, and it finishes itself either way.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(PrefsHelper.getInstance(this).getBoolean("intro_shown",false)) {
            startActivity(new Intent(this,StartActivity.class));
        } else {
            PrefsHelper.getInstance(this).putBoolean("intro_shown",true);
            startActivity(new Intent(this,Intro.class));
        }

        finish();


    }


    /**
     * Left empty so that a back press is ignored.
     */
    public void onBackPressed() {
    }

}
