/*
 * Drives the saved-places screen under Robolectric. Two history rows are written straight into the
 * HistoryDbHelper database, and clicking home's shortcut2 yields the intent that is used to build
 * ObjectsActivity. The tests then check starring, unstarring, tapping a place and the grid menu.
 * The home controller stays alive through each test: it is paused while the objects screen is in
 * front and resumed when a test needs to see how home reflects a change.
 */
package com.melnerex.hideyourgps.activity;

import static com.melnerex.hideyourgps.ScreenSteps.home;
import static com.melnerex.hideyourgps.ScreenSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.hideyourgps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.model.Favorite;
import app.model.FavoriteStore;
import database.HistoryDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ObjectsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;
    private ObjectsActivity objects;
    private RecyclerView list;

    @Before
    public void open() {
        // The helper is closed right after the inserts. The rows go in as Louvre then Colosseum,
        // but the list later shows Colosseum first, so the screen orders them itself rather than
        // by insertion.
        try (HistoryDbHelper db = new HistoryDbHelper(app)) {
            for (Object[] row : new Object[][]{{"Louvre", 48.8606, 2.3376}, {"Colosseum", 41.8902, 12.4922}}) {
                ContentValues values = new ContentValues();
                values.put("name", (String) row[0]);
                values.put("resid", (String) row[0]);
                values.put("latitude", (Double) row[1]);
                values.put("longitude", (Double) row[2]);
                values.put("url", "");
                db.getWritableDatabase().insert("history_table", null, values);
            }
        }
        home = home();
        home.get().findViewById(R.id.shortcut2).performClick();
        // The shadow records the intent home tried to start. Reusing it gives ObjectsActivity
        // exactly the extras home would send.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused before the next screen is built, as Android pauses the launching
        // activity.
        home.pause();
        objects = Robolectric.buildActivity(ObjectsActivity.class, intent).setup().get();
        list = objects.findViewById(R.id.objects_list);
    }

    @After
    public void leave() {
        home.pause();
    }

    private static List<String> favorites() {
        List<Favorite> all = FavoriteStore.instance.getAll();
        Collections.sort(all);
        String[] names = new String[all.size()];
        // Each favourite is rendered as name plus latitude, for example "Colosseum 41.8902", so
        // one assertion checks both the place and its coordinate; sorting first makes the order
        // independent of the store.
        for (int i = 0; i < names.length; i++) names[i] = all.get(i).getName() + " " + all.get(i).getLatitude();
        return Arrays.asList(names);
    }

    @Test
    public void starringAPlaceMakesItAFavorite() {
        assertEquals(Arrays.asList("Colosseum", "Louvre"), shown(list, R.id.name));
        // Child 0 is Colosseum, because the list shows it first.
        list.getChildAt(0).findViewById(R.id.favorite_button).performClick();
        assertEquals(Arrays.asList("Colosseum 41.8902"), favorites());

        // Resuming home lets it read the favourites again, so its favorites_list should now hold
        // the starred place.
        home.resume();
        assertEquals(Arrays.asList("Colosseum"), shown(home.get().findViewById(R.id.favorites_list), R.id.address));
        home.pause();

        // Its result is not checked; the list is read again only before the next click on the same
        // row.
        shown(list, R.id.name);
        list.getChildAt(0).findViewById(R.id.favorite_button).performClick();
        assertEquals(Collections.emptyList(), favorites());

        // Earlier started services are cleared so that getNextStartedService returns the one this
        // tap starts.
        shadowOf(app).clearStartedServices();
        // Child 1 is Louvre, so the started service must carry Louvre's latitude, 48.8606.
        list.getChildAt(1).performClick();
        assertEquals(48.8606, shadowOf(app).getNextStartedService().getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void theMenuSwitchesToTheGrid() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(objects).clickMenuItem(R.id.action_grid));
        assertEquals(Arrays.asList("Colosseum", "Louvre"), shown(list, R.id.name));
        // The names keep the same order, but each cell's root is now a FrameLayout, which tells
        // the grid layout apart from the list rows.
        assertTrue(list.getChildAt(0) instanceof FrameLayout);
    }
}
