/*
 * A single test that follows the launcher path to the first real screen and draws it. The NATIVE
 * graphics mode makes drawing to a Canvas produce real pixels, and the text dump then walks the
 * drawn view tree.
 */
package com.pelnora.every3;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what Android's launcher does. It starts SplashActivity, follows the activity
 * that it starts, writes that screen to target/screenshots/start.png and prints its texts.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the intent SplashActivity starts but does not run it. MainDrawer is
        // therefore built by hand from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MainDrawer.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        View root = screen.getWindow().getDecorView();
        // Uses the size laid out by setup. A width or height of 0 would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The every3.outdir system property overrides the folder, and mkdirs creates it when it is
        // missing.
        File out = new File(System.getProperty("every3.outdir", "target/screenshots"), "start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", picture: " + out);
        printTexts(root);
    }

    /**
     * Walks the tree depth-first. It prints only non-empty TextViews whose whole ancestor chain is
     * visible, including Buttons, which are TextViews too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
