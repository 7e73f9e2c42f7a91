/*
 * Launches the app's launcher activity under Robolectric, lets the shared ScreenHost run, then
 * prints each visible non-empty text and renders the window at 480 by 800 into a PNG under
 * target/. If the system property open names an entry of Main.SCREENS, that launcher row is
 * clicked and the activity it starts is shown the same way. show reads the static host, so start
 * must assign it before the first show.
 */
package com.teldelor.devro.tamir01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, with Robolectric as the host: run with
 * {@code mvn -B test -Dtest=StartApp [-Dopen=Audio82297]}. ScreenHost binds and runs the services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        host = new ScreenHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = show(launch);
        String open = System.getProperty("open");
        if (open != null && !open.isEmpty()) {
            ListView list = activity.findViewById(android.R.id.list);
            // The row is found by its index in Main.SCREENS, so the launcher list must show the
            // entries in that order; getChildAt counts only rows currently laid out, which matches
            // the index while the list is unscrolled.
            int position = java.util.Arrays.asList(Main.SCREENS).indexOf(open);
            if (position < 0) {
                throw new IllegalArgumentException("No entry " + open + " in the launcher");
            }
            list.performItemClick(list.getChildAt(position), position, position);
            // Robolectric records startActivity instead of launching; this takes the recorded
            // intent, and null means the click started nothing.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                throw new IllegalStateException(open + " was not started");
            }
            show(next);
        }
    }

    private static ScreenHost host;

    private static Activity show(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component, so the intent must be
        // explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs after setup, so whatever the activity started while being created and resumed is
        // handled before its views are read.
        host.run();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " ==");
        printTexts(root);
        // Measure and layout give the views the bitmap's 480 by 800 size; views that were never
        // laid out have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the activity's simple class name, so showing the same class again
        // overwrites it.
        File png = new File("target/" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree; otherwise the walk is depth-first in
        // child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
