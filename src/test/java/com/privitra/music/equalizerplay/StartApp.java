/*
 * Builds MainActivity under Robolectric with native graphics, so drawing fills the bitmap with
 * real pixels. Views are read only after the main looper has been idled, so work posted during
 * setup has already run.
 */
package com.privitra.music.equalizerplay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privitra.music.equalizerplay.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (create, start, resume, visible, window focus), prints what the
 * screen shows and saves the window as target/screen.png. Not a test: run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup()
                .windowFocusChanged(true).get();
        // Runs everything posted to the main looper during setup, such as Handler callbacks,
        // before any view is read. Without it the text views may still show their layout values.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Preset: " + text(activity, R.id.presetSoundEffectName));
        System.out.println("Bands 60Hz 230Hz 910Hz 3.6kHz 14kHz: " + text(activity, R.id.eq60Text) + " "
                + text(activity, R.id.eq230Text) + " " + text(activity, R.id.eq910Text) + " "
                + text(activity, R.id.eq36kText) + " " + text(activity, R.id.eq14kText));
        // Only VISIBLE prints the banner text. INVISIBLE and GONE both print (hidden).
        System.out.println("Banner: " + (activity.findViewById(R.id.lay_serverad).getVisibility() == View.VISIBLE
                ? text(activity, R.id.ad_text) : "(hidden)"));

        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. createBitmap throws if the width or height
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so this throws FileNotFoundException when
        // target is missing from the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    private static String text(MainActivity activity, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
