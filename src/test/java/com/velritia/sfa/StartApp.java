/*
 * Looks up the package's launch intent, runs its activity through setup and prints every visible
 * text in the window. It then draws the decor view into a bitmap and writes it out as a PNG.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program (not a test: `mvn test` skips it; the README runs it by name): Robolectric
 * plays the host and launches the activity the manifest names as MAIN/LAUNCHER, prints what the
 * screen shows and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = SFA.get().getPackageManager().getLaunchIntentForPackage(SFA.get().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains the main looper so posted work lands before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + launcher.getName() + " (" + activity.getTitle() + ")");
        print(decor);

        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target if it is missing; the result is not checked.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== screen saved to " + png.getAbsolutePath());
    }

    /** Every visible text view, in screen order: its kind and its text (or its hint when empty). */
    private static void print(View view) {
        // A hidden or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty field shows its hint in parentheses so it can't be mistaken for typed text.
            if (text.isEmpty() && tv.getHint() != null)
                text = "(" + tv.getHint() + ")";
            // Empty plain text views are left out, while edit fields are always printed, even
            // empty, so every input appears.
            if (!text.isEmpty() || view instanceof EditText)
                System.out.println(view.getClass().getSimpleName() + ": " + text);
        }
        // Recurses depth-first in child order, which gives the screen order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
