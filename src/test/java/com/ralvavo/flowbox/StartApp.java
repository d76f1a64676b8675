/*
 * Walks the app from its launcher intent to MainActivity. show builds each started activity from
 * its intent, lays its decor view out at 480 by 800 and prints the visible texts that collectTexts
 * gathers. nextStarted polls the paused main looper for the next started intent. If a screen
 * starts nothing within 15 seconds, the loop treats it as the introduction pager, moves to page
 * index 3 and clicks that page's clickable image. Finally the main screen's decor view is drawn
 * into an ARGB_8888 bitmap and written as a PNG; NATIVE graphics mode makes the Canvas produce
 * real pixels.
 */
package com.ralvavo.flowbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * The start command (README): starts the API server replacement, launches the app as Android's launcher
 * would, steps the main looper from screen to screen, prints each screen and its visible texts, and saves
 * a screenshot of the main screen to target/main-screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        // The launcher intent the manifest declares for this package, so the first screen is the
        // one Android's launcher would start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        // Runs until a MainActivity is shown. Every other screen must start the next one within 15
        // s or contain the introduction pager, otherwise an AssertionError ends the run.
        while (!(screen instanceof MainActivity)) {
            Intent next = nextStarted(15000);
            if (next == null) {
                // the introduction's last page leads on when tapped, as a user would
                View page = screen.findViewById(R.id.introductionViewPager);
                if (page == null) throw new AssertionError("no next screen after " + screen);
                ((android.support.v4.view.ViewPager) page).setCurrentItem(3);
                idle();
                tapLastIntroductionPage((ViewGroup) page);
                next = nextStarted(2000);
            }
            screen = show(next);
        }
        View root = screen.getWindow().getDecorView();
        // The decor view already has its 480 by 800 layout from show, so the bitmap gets that
        // size; an unlaid view would report 0 and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Searches the pager's current children and clicks the first page whose IntroductionImageView
     * is clickable; does nothing if there is none.
     */
    private static void tapLastIntroductionPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.IntroductionImageView);
            if (image != null && image.isClickable()) {
                image.performClick();
                return;
            }
        }
    }

    /**
     * The intent must name its component explicitly, because the activity class is loaded from
     * that name.
     */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 size gives every view real bounds for the printed texts and the later
        // screenshot.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen: " + type.getName() + " | texts:" + texts);
        return activity;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so only texts a user
        // could see are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * Unlike TestSupport.nextStarted, this polls every 100 ms and returns null once the time runs
     * out.
     */
    private static Intent nextStarted(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
