/*
 * Walks the app's first run in Robolectric: builds SplashActivity from a launcher intent, builds
 * Intro from the intent the splash starts, then clicks Intro's done button and builds
 * StartActivity from the intent that click starts. It prints each activity it reaches. On the last
 * screen it prints every visible text and renders the decor view into a PNG under target.
 */
package com.dorbevia.mp4.video.downloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches SplashActivity as the launcher does on a fresh install, follows the
 * activity each one starts (Intro, its Done button, StartActivity), prints each one and the texts
 * on the last screen, and draws that screen into target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("reached " + activity.getClass().getSimpleName());
        // getNextStartedActivity removes the intent the splash started from the queue, so Intro is
        // built with that intent's extras and flags.
        Intent next = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(Intro.class, next).setup().get();
        System.out.println("reached " + activity.getClass().getSimpleName());
        // The done button's id comes from the AppIntro library's R class, not the app's.
        activity.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        // visible() attaches the window so the decor view gets measured and laid out, which gives
        // the bitmap below a nonzero size.
        activity = Robolectric.buildActivity(StartActivity.class, next).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("reached " + activity.getClass().getSimpleName());
        assertEquals(StartActivity.class, activity.getClass());

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working directory, and the target folder
        // must exist for the stream to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so a view with no text and no hint prints "(hint)
            // null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println("  text: " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
