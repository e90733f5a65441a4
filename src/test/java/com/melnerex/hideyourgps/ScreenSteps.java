/*
 * Shared Robolectric steps. home() grants location and notification permissions before building
 * MainActivity, so its startup sees them. It then runs the activity to the resumed state and
 * drains the main looper. idle() drains the looper again after later actions. shown() forces a
 * measure and layout so the RecyclerView creates row views whose texts can be read.
 */
package com.melnerex.hideyourgps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.hideyourgps.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the home, favorites, search and objects tests. */
public final class ScreenSteps {
    /**
     * No instances; only the static steps are used.
     */
    private ScreenSteps() {
    }

    /** MainActivity launched with every permission granted, looper settled. */
    public static ActivityController<MainActivity> home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out (no animations) and returns the texts of its rows' textId views. */
    public static List<String> shown(RecyclerView list, int textId) {
        // Without an animator, layout places the rows directly instead of going through pending
        // animations.
        list.setItemAnimator(null);
        // An exact 2000 by 1000 pixel size; only rows that fit in that height become children, so
        // only they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 1000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must have a TextView with textId; otherwise findViewById or the cast fails.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
