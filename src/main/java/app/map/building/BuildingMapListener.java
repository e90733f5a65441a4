/*
 * Reacts to map events: a tap turns the screen point into a coordinate, starts MockLocationService
 * at that point and reverse-geocodes it asynchronously. When an address arrives, it shows a toast,
 * searches nearby Commons images and writes one history row per image URL, or one row with an
 * empty URL if none is found. Tap coordinates and the address pass from the click to the history
 * rows through the static fields of LastLocation. Camera moves are pushed to AppState as the
 * target, and touching an untagged marker centres and zooms on it.
 */
package app.map.building;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.os.StrictMode;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.control.MockLocationService;
import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;

import app.geometry.GeoPoint;
import core.LatLng;

import app.feature.MapFeature;
import feature.MarkerFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;

import app.mocklocation.AddressLocator;
import app.mocklocation.LastLocation;

import database.HistoryDbHelper;

import mapcore.MapEventListener;

import app.location.AppState;

import util.ToastHelper;

import org.xml.sax.SAXException;

public class BuildingMapListener extends MapEventListener {
    private final MyMapViewOSM3D mapView;
    private final Activity activity;

    public BuildingMapListener(MyMapViewOSM3D mapView, Activity activity) {
        this.mapView = mapView;
        this.activity = activity;
    }

    /**
     * Writes one row to history_table. The address string serves as both resid and name, the time
     * is local time to the minute, the coordinates come from LastLocation, and imageUrl goes into
     * url. A new helper is opened and closed on every call.
     */
    private void saveHistory(String resid, String imageUrl) {
        HistoryDbHelper mDbHelper = new HistoryDbHelper(mapView.getContext());

        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("resid", resid);
        values.put("name", resid);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String formattedDate = sdf.format(new Date(cal.getTimeInMillis()));
        values.put("date", formattedDate);

        double latitude = LastLocation.latitude;
        double longitude = LastLocation.longitude;
        values.put("latitude", latitude);
        values.put("longitude", longitude);

        values.put("url", imageUrl);

        // Insert the new row
        db.insert("history_table", null, values);

        mDbHelper.close();
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * Writes one row per image URL of every title found near LastLocation. Example: titles A and
     * B, where A has two URLs and B has none, give three rows: A's two URLs and one empty URL.
     * With no titles there is one row with an empty URL.
     */
    private void saveNearbyImagesToHistory() {
        double latitude = LastLocation.latitude;
        double longitude = LastLocation.longitude;

        try {
            // permitAll lifts StrictMode limits on the calling thread, so the blocking network
            // searches below can run on whatever thread delivers the geocode result.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
            List<String> titles = CommonsImageSearch.getImageTitlesNear(latitude, longitude);

            if (!titles.isEmpty()) {
                for (int i = 0; i < titles.size(); i++) {
                    List<String> images = CommonsImageSearch.getImageUrls(titles.get(i));
                    if (!images.isEmpty()) {
                        for (int u = 0; u < images.size(); u++) {
                            this.saveHistory(LastLocation.address, images.get(u));
                        }
                    } else {
                        this.saveHistory(LastLocation.address, "");
                    }
                }
            } else {
                this.saveHistory(LastLocation.address, "");
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // A failed search or parse ends the rows written so far; the mock location stays.
            e.printStackTrace();
        }
    }

    @Override
    public void onPreDraw(GL10 unused, float currentTime) {

    }

    @Override
    public void onPostDraw(GL10 unused, float currentTime) {

    }

    @Override
    public void onFeatureSelected(MapFeature selectedFeature, boolean isFeatureSelected) {
        // Only features carrying a tag trigger a location tracker refresh; untagged selections do
        // nothing.
        if (selectedFeature.getTag() != null) {
            AppState.INSTANCE.getLocationTracker().refresh();
        }
    }

    @Override
    public void onMapClick(double screenPointX, double screenPointY, boolean screenClickOnMap) {
        // Clicks not on the map surface are ignored.
        if (!screenClickOnMap) {
            return;
        }
        // Unprojects the screen point through the top overlay's provider to get the geographic
        // point under the tap.
        LatLng destination = new LatLng(mapView.getLayers().getTopOverlay().getProvider().unprojectXY(screenPointX, screenPointY));

        // LastLocation must be updated before the geocoding starts, because
        // saveNearbyImagesToHistory and saveHistory read it later.
        LastLocation.latitude = destination.latitude;
        LastLocation.longitude = destination.longitude;

        AppState appState = AppState.INSTANCE;
        // Clears the camera target, passing 10 and 20 for distance and tilt.
        appState.setTarget(null, 10.0f, 20.0f);

        // The extras give the service the tapped point with a fixed elevation of 100 and an
        // elevation variation of 2. Both timeouts are zero.
        Intent intent = new Intent(appState.getActivity(), MockLocationService.class);
        intent.putExtra("latitude", destination.latitude);
        intent.putExtra("longitude", destination.longitude);
        intent.putExtra("elevation", 100f);
        intent.putExtra("origin_timeout", 0);
        intent.putExtra("dest_timeout", 0);
        intent.putExtra("elevation_diff", 2f);

        appState.getActivity().startService(intent);

        AddressLocator addressLocator = new AddressLocator(appState.getActivity());

        addressLocator.reverseGeocodeAsync(destination.latitude, destination.longitude,
                new AddressLocator.AddressCallback() {
                    @Override
                    public void onResult(List<Address> results) {
                        // The address has to be set before saveNearbyImagesToHistory runs, since it
                        // becomes the history resid and name.
                        LastLocation.address = results.get(0).getAddressLine(0);
                        // This tap's point, as a later tap may have moved LastLocation meanwhile.
                        LastLocation.latitude = destination.latitude;
                        LastLocation.longitude = destination.longitude;

                        ToastHelper.show(BuildingMapListener.this.getActivity(), BuildingMapListener.this.mapView.getContext().getResources().getString(R.string.mock_location_success), R.drawable.icon_globe);

                        BuildingMapListener.this.saveNearbyImagesToHistory();
                    }

                    @Override
                    public void onFailure() {
                        // On failure only the address text is set; no toast is shown and no
                        // history row is written for this tap.
                        LastLocation.address = AppState.INSTANCE.getActivity().getString(R.string.failed_to_define_address);
                    }
                }
        );
    }

    @Override
    public void onMapUpdated() {
        // Copies the camera centre, distance and tilt into AppState so the current view becomes
        // the target.
        MyMapViewOSM3D view = this.mapView;
        if (view != null) {
            GeoPoint geoPoint = view.getMapRender().getCenter();

            final float distance = this.mapView.getMapRender().getDistance();
            final float tilt = this.mapView.getMapRender().getTilt();

            AppState.INSTANCE.setTarget(geoPoint, distance, tilt);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {

    }

    @Override
    public void onFeatureTouched(MapFeature feature, double screenPointX, double screenPointY, boolean featureTouched) {
        // Only untagged MarkerFeatures react: the view centres on the marker and zooms to 1.0,
        // both with a duration argument of 300.
        if (feature instanceof MarkerFeature) {
            if (mapView == null) {
                return;
            }
            if (feature.getTag() != null) {
                return;
            }
            MarkerFeature markerFeature = (MarkerFeature) feature;
            GeoPoint geoPoint = markerFeature.getPosition();

            this.mapView.focusOnPoint(geoPoint, 300);
            this.mapView.zoomTo(1.0f, 300);

        }
    }
}
