/*
 * Robolectric tests of the home screen's favorites strip. A favorite is added through the add
 * dialog or through a StationEvent posted on FavoriteStore's bus, and is edited or deleted through
 * the action mode that a long click starts. Each step is checked against the names the strip shows
 * and the names the store holds, including after the store is initialized again from preferences.
 * Clicking a favorite must start MockLocationService at its coordinates and, with the geocoder
 * held by a latch, must still toast success after the activity is destroyed.
 */
package app.map;

import static com.melnerex.hideyourgps.ScreenSteps.home;
import static com.melnerex.hideyourgps.ScreenSteps.idle;
import static com.melnerex.hideyourgps.ScreenSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.activity.MainActivity;
import com.melnerex.hideyourgps.control.MockLocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.mocklocation.LastLocation;
import app.mocklocation.PointGeocoder;
import app.model.Favorite;
import app.model.FavoriteStore;
import app.model.StationEvent;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView strip;

    @Before
    public void open() {
        controller = home();
        activity = controller.get();
        strip = activity.findViewById(R.id.favorites_list);
    }

    @After
    public void leave() {
        // pause is skipped when a test has already destroyed the activity itself.
        if (!activity.isDestroyed()) controller.pause();
    }

    /** The home fragment's own manager: it holds the favorites page and the page's dialogs. */
    private FragmentManager pages() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getChildFragmentManager();
    }

    private AlertDialog dialog(String tag) {
        // DialogFragment.show only commits a transaction, so idle runs first and the lookup by tag
        // can then find the fragment.
        idle();
        return (AlertDialog) ((DialogFragment) pages().findFragmentByTag(tag)).getDialog();
    }

    private static void enter(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.station_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-clicks the row, then picks the item in the action mode it starts. */
    private void act(int row, int item) throws Exception {
        strip.getChildAt(row).performLongClick();
        Fragment fragment = null;
        // The last FavoritesFragment among the page's fragments is the one whose action mode gets
        // read.
        for (Fragment f : pages().getFragments()) {
            if (f instanceof FavoritesFragment) fragment = f;
        }
        // The action mode started by the long click is read from the private actionMode field by
        // reflection, and the item is run through its menu as if tapped.
        Field mode = FavoritesFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(fragment)).getMenu().performIdentifierAction(item, 0);
    }

    private static List<String> names(List<Favorite> favorites) {
        List<String> names = new ArrayList<>();
        // Sorting uses Favorite's natural order and changes the caller's list in place, so the
        // result does not depend on the order the store keeps.
        Collections.sort(favorites);
        for (Favorite favorite : favorites) names.add(favorite.getName());
        return names;
    }

    @Test
    public void favoritesRoundTripThroughTheBus() throws Exception {
        for (String name : new String[]{"Zoo", "Arc"}) {
            new AddStationDialogFragment().show(pages(), "add");
            enter(dialog("add"), name);
        }
        // Added as Zoo and then Arc, the strip lists them as Arc, Zoo, so row 0 below is Arc.
        assertEquals(Arrays.asList("Arc", "Zoo"), shown(strip, R.id.address));

        act(0, R.id.action_edit);
        AlertDialog edit = dialog("EditObjectFavoriteDialog");
        EditText input = edit.findViewById(R.id.station_name);
        assertEquals("Arc", input.getText().toString());
        // An empty name leaves the dialog open and sets the invalid_name error on the input.
        enter(edit, "");
        assertTrue(edit.isShowing());
        assertEquals(app.getString(R.string.invalid_name), input.getError().toString());
        enter(edit, "Bridge");
        assertFalse(edit.isShowing());
        assertEquals(Arrays.asList("Bridge", "Zoo"), shown(strip, R.id.address));

        // Row 1 is now Zoo, so deleting it leaves only Bridge, both on screen and in the store.
        act(1, R.id.action_delete);
        assertEquals(Arrays.asList("Bridge"), shown(strip, R.id.address));
        assertEquals(Arrays.asList("Bridge"), names(FavoriteStore.instance.getAll()));

        // Initializing the store again from the same preferences reloads it, which shows the
        // delete was saved and not only kept in memory.
        FavoriteStore.initialize(app, app.getSharedPreferences("com.melnerex.hideyourgps", Context.MODE_PRIVATE));
        assertEquals(Arrays.asList("Bridge"), names(FavoriteStore.instance.getAll()));
    }

    @Test
    @Config(shadows = PointGeocoder.class)
    public void clickingAFavoriteMocksItsPlace() throws Exception {
        Favorite louvre = new Favorite();
        louvre.setName("Louvre");
        louvre.setLatitude("48.8606");
        louvre.setLongitude("2.3376");
        FavoriteStore.eventBus.post(new StationEvent(StationEvent.Type.CREATE_STATION, louvre));
        shown(strip, R.id.address);
        // Services started by earlier steps are cleared, so the next one found is the one the
        // click started.
        shadowOf(app).clearStartedServices();
        // The latch holds PointGeocoder until it is counted down, so the address lookup stays
        // pending while the activity is torn down.
        PointGeocoder.hold = new CountDownLatch(1);
        strip.getChildAt(0).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MockLocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(48.8606, service.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(2.3376, service.getDoubleExtra("longitude", 0), 1e-9);

        // The home screen goes before the address arrives: the success toast still shows.
        controller.pause().stop().destroy();
        PointGeocoder.hold.countDown();
        PointGeocoder.hold = null;
        // Polls up to 200 times with 10 ms sleeps, about 2 s in all, until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The toast's view is read as a layout whose first child is the TextView holding the text,
        // the shape ToastHelper.show builds.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(app.getString(R.string.mock_location_success), toast.getText().toString());
        assertEquals("48.8606,2.3376", LastLocation.address);
    }
}
