/*
 * Launches the manifest's launcher activity and follows up to four screens it starts in a row. If
 * the activity property names another screen, it opens that screen too. It then drains the main
 * looper and renders the decor view into a bitmap sized by the test's screen qualifiers. Finally
 * it writes the bitmap as a PNG and prints every visible non-empty text, depth first.
 */
package com.melnerex.hideyourgps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (see README): launches the manifest's launcher
 * activity as Android would, follows the screens it opens, lets the main looper settle, writes a PNG
 * of the screen under target/ and prints the texts shown. -Dactivity=NAME then opens that screen.
 * -Dpermissions=granted grants the runtime permissions first, as a user who went through the
 * walk-through once would have.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the exact value "granted" grants permissions; anything else launches with none.
        if ("granted".equals(System.getProperty("permissions"))) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        String name = System.getProperty("activity", "");
        if (!name.isEmpty()) {
            // A short name is looked up in the package's activity subpackage, so "MainActivity"
            // becomes "<package>.activity.MainActivity".
            if (!name.contains(".")) name = app.getPackageName() + ".activity." + name;
            activity = open(new Intent().setClassName(app, name));
        }
        // Lets posted work finish before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi (2x), the decor view is about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot property overrides the path. The default goes under target/, which must
        // already exist or FileOutputStream throws.
        File png = new File(System.getProperty("screenshot", "target/screen-" + activity.getClass().getSimpleName() + ".png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " (" + png + ")");
        printTexts(root);
    }

    /** Opens a screen, then each screen it starts in turn, as the launcher would show them. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        // Stops when no activity was started, when the intent names no component, or after four
        // launches. It returns the last activity built, or null if the first intent had no
        // component.
        for (int i = 0; intent != null && intent.getComponent() != null && i < 4; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed to the activity so it sees the same action and extras.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next intent this activity started, which also removes it from the shadow's
            // queue.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
