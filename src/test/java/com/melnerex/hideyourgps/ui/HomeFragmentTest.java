/*
 * Checks the home screen MainActivity shows when built by ScreenSteps.home(). It covers the
 * carousel's photos and their order, the no-favourites label's visibility as FavoriteStore
 * changes, and what each button starts, down to the text PolicyActivity displays. The controller
 * is paused after each test.
 */
package com.melnerex.hideyourgps.ui;

import static com.melnerex.hideyourgps.ScreenSteps.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.activity.AutoSearchActivity;
import com.melnerex.hideyourgps.activity.MainActivity;
import com.melnerex.hideyourgps.activity.PolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.model.Favorite;
import app.model.FavoriteStore;
import app.model.StationEvent;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        controller = home();
        activity = controller.get();
    }

    @After
    public void leave() {
        controller.pause();
    }

    @Test
    public void carouselShowsThePhotosInOrder() {
        // The carousel's first child is the strip that holds one ImageView per photo.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.carousel)).getChildAt(0);
        // The expected order is 01, 02, 04, 03, not numeric; the test pins exactly that order.
        int[] photos = {R.drawable.photo01, R.drawable.photo02, R.drawable.photo04, R.drawable.photo03};
        assertEquals(photos.length, strip.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            // getCreatedFromResId tells which drawable resource each ImageView was given.
            assertEquals(photos[i], shadowOf(((ImageView) strip.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void noFavoritesLabelShowsOnlyWithoutFavorites() {
        View label = activity.findViewById(R.id.no_tv_favorite);
        assertEquals(View.VISIBLE, label.getVisibility());
        Favorite louvre = new Favorite();
        louvre.setName("Louvre");
        // A new favourite is announced on FavoriteStore's event bus as a CREATE_STATION event. The
        // label changes only after pause and resume, so home refreshes it on resume.
        FavoriteStore.eventBus.post(new StationEvent(StationEvent.Type.CREATE_STATION, louvre));
        controller.pause().resume();
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void buttonsStartTheirScreens() {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.shortcut1).performClick();
        assertEquals(AutoSearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.birdident).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market: URI opens the store page for that package id.
        assertEquals("market://details?id=com.melnerex.birdident", store.getDataString());

        // Each pair is a button and the text its policy screen must show: conditions shows
        // privacy_policy_text with the extra "true", and googlead shows conditions_text with
        // "false".
        int[][] policies = {{R.id.conditions, R.string.privacy_policy_text}, {R.id.googlead, R.string.conditions_text}};
        for (int[] policy : policies) {
            activity.findViewById(policy[0]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(policy[0] == R.id.conditions ? "true" : "false", intent.getStringExtra("privacy-policy"));
            // Building PolicyActivity from the recorded intent checks the whole path, from the
            // button click to the text on screen.
            PolicyActivity shown = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
            assertEquals(shown.getString(policy[1]), ((TextView) shown.findViewById(R.id.policy_text)).getText().toString());
        }
    }
}
