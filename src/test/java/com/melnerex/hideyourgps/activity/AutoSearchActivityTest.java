/*
 * Drives AutoSearchActivity, opened from the home screen's first shortcut. It calls the WebView
 * client's page-finished and error callbacks directly, since the shadow WebView only records the
 * URLs it is asked to load. A local CommonsApiServer, started once for the class, answers the
 * image lookups; its URL is passed in through the system property CommonsImageSearch reads. The
 * tests check the found and not-found dialogs, the mock-location service and its coordinates, the
 * history rows saved with nearby images, back navigation and the offline dialog.
 */
package com.melnerex.hideyourgps.activity;

import static com.melnerex.hideyourgps.ScreenSteps.home;
import static com.melnerex.hideyourgps.ScreenSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melnerex.hideyourgps.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.map.building.CommonsImageSearch;
import commons.CommonsApiServer;
import database.HistoryDbHelper;
import util.MapUrls;

@RunWith(RobolectricTestRunner.class)
public class AutoSearchActivityTest {
    /**
     * Static so one server serves every test in the class, started and stopped with it.
     */
    private static CommonsApiServer commons;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;
    private AutoSearchActivity search;
    private WebView web;
    private WebViewClient client;

    @BeforeClass
    public static void startCommons() throws Exception {
        // Port 0 lets the system pick a free port; apiUrl() then reports the real one.
        commons = CommonsApiServer.start(0, CommonsApiServer.DEFAULT_DATA);
        // Set before any test runs, so every image search in these tests goes to the local server.
        System.setProperty(CommonsImageSearch.API_URL_PROPERTY, commons.apiUrl());
    }

    @AfterClass
    public static void stopCommons() {
        // Cleared so that other test classes go back to the default API URL.
        System.clearProperty(CommonsImageSearch.API_URL_PROPERTY);
        commons.stop();
    }

    @Before
    public void open() {
        home = home();
        home.get().findViewById(R.id.shortcut1).performClick();
        // Robolectric only records started activities, so the search screen is built here from the
        // intent the shortcut started.
        search = Robolectric.buildActivity(AutoSearchActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        web = search.findViewById(R.id.myWeb);
        // Opening the screen loads the search URL into the WebView.
        assertEquals(MapUrls.searchUrl(), shadowOf(web).getLastLoadedUrl());
        client = shadowOf(web).getWebViewClient();
        // Clears earlier service starts, so later checks see only services started by the test's
        // own actions.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void leave() {
        home.pause();
    }

    /** The dialog the finished page opened, once its delay is over. */
    private AlertDialog finish(String url) {
        client.onPageFinished(web, url);
        // Runs everything queued on the main looper up to three seconds ahead, which is long
        // enough for the delayed dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null when no dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aMapPageIsMockedAndSavedWithTheImagesNearIt() throws Exception {
        // The page URL carries ll=48.8584,2.2945, the coordinates the service is later expected to
        // receive.
        AlertDialog dialog = finish("https://maps.google.com/maps?ll=48.8584,2.2945&q=Eiffel+Tower");
        assertEquals(search.getString(R.string.address_found), ((TextView) dialog.findViewById(R.id.searhresult)).getText().toString());
        dialog.findViewById(R.id.btnsavechannel).performClick();
        Intent service = null;
        // Each round sleeps 10 ms of real time, so work outside the main looper can progress, then
        // runs what it posted. There are up to 200 rounds, about two seconds, before the service
        // start is given up on.
        for (int i = 0; i < 200 && service == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(48.8584, service.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(2.2945, service.getDoubleExtra("longitude", 0), 1e-9);

        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "Av. Gustave Eiffel, Paris");
        // The address result is handed straight to AddressLookupCallback, as a geocoder would
        // deliver it.
        new AddressLookupCallback(search).onResult(Collections.singletonList(address));
        // The toast uses a custom view whose first child holds the message.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(search.getString(R.string.mock_location_success), toast.getText().toString());
        List<String> rows = new ArrayList<>();
        try (HistoryDbHelper db = new HistoryDbHelper(app);
             Cursor cursor = db.getReadableDatabase().rawQuery("SELECT name, url FROM history_table ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1).replaceAll(".*/", ""));
            }
        }
        // Within the search radius of the tower: two of the stand-in's images, nearest first.
        assertEquals(Arrays.asList("Av. Gustave Eiffel, Paris 1001.png", "Av. Gustave Eiffel, Paris 1002.png"), rows);
    }

    @Test
    public void aPageWithoutAPlaceOpensNotFoundAndStartsNothing() {
        // The search page itself opens no dialog.
        assertNull(finish(MapUrls.searchUrl()));
        AlertDialog dialog = finish("https://example.org/about");
        assertEquals(search.getString(R.string.address_not_found), ((TextView) dialog.findViewById(R.id.searhresult)).getText().toString());
        // In the not-found case, the save button is shown relabelled as the way back.
        Button back = dialog.findViewById(R.id.btnsavechannel);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(search.getString(R.string.go_back), back.getText().toString());
        idle();
        // Even after the looper is drained, no service has been started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backReturnsToThePreviousPageBeforeLeaving() {
        // Two history entries, so the first back press has a page to return to.
        shadowOf(web).pushEntryToHistory(MapUrls.searchUrl());
        shadowOf(web).pushEntryToHistory("https://www.google.com/search?q=eiffel");
        search.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(search.isFinishing());
        // With nothing left to go back to, the second press finishes the activity.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aLoadErrorOffersRetryAndExit() {
        // A host lookup error for the search page, as happens when the device is offline.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", MapUrls.searchUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        assertEquals(search.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(search.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // After the error, the WebView is switched to a blank page instead of showing the failed
        // one.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }
}
