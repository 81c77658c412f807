/*
 * Onboarding screen built on AppIntro. onCreate adds four slides, each with its own background
 * colour. On each page change, onPageSelected looks up a status bar colour resource by page index
 * and applyStatusBarColor applies it. The done and skip buttons both start StartActivity and
 * finish this activity, so Back does not return to the intro.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.dorbevia.mp4.video.downloader.fragments.SampleSlide;

public class Intro extends AppIntro {

    /**
     * Indexed by page number, so it needs an entry for every slide added in onCreate; there are
     * four of each.
     */
    int[] slideColors = new int[]{
            R.color.primary_dark,
            R.color.color_6,
            R.color.color_9,
            R.color.color_4
    };


    /**
     * Takes a colour resource id, not a colour value. On Lollipop and up, the window must draw
     * system bar backgrounds and must not have a translucent status bar for setStatusBarColor to
     * take effect; older versions are left unchanged.
     */
    public void applyStatusBarColor(int slideColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(slideColor));
        }
    }

    @Override
    protected void onPageSelected(int newIndex) {
        super.onPageSelected(newIndex);

        applyStatusBarColor(slideColors[newIndex]);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(SampleSlide.newInstance(R.layout.intro_1, getResources().getColor(R.color.primary)));
        addSlide(SampleSlide.newInstance(R.layout.intro_2, getResources().getColor(R.color.color_5)));
        addSlide(SampleSlide.newInstance(R.layout.intro_3, getResources().getColor(R.color.color_13)));
        addSlide(SampleSlide.newInstance(R.layout.intro_4, getResources().getColor(R.color.color_3)));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }
}
