/*
 * Hosts a 3D tile map that shows the device's position as a labelled marker and follows updates
 * from the shared location tracker. onCreateView builds the whole map: tile source, density bias,
 * view options, a sky bitmap picked by the hour, caches, styles, a marker layer and, if enabled, a
 * building layer. It then registers this fragment with the location tracker and orientation
 * sensor, and restores or centers the camera. Each accepted fix goes onLocationChanged →
 * lastLocation → updateLocationUi → showLocationMarker. onDestroyView unregisters both observers
 * and pauses rendering.
 */
package app.map;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import style.LabelStyle;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;

import app.geometry.GeoPoint;

import layers.Marker;

import app.location.AppState;
import app.location.LocationTracker;
import app.location.OrientationData;

import observer.LocationObserver;
import observer.OrientationObserver;

import app.map.building.BuildingLabel;
import app.map.building.BuildingMapListener;
import app.map.building.BuildingModel;

import app.projection.WebMercatorProjection;

import extrude.FlatField;

import layers.BuildingLayer;
import layers.MarkerLayer;
import layers.RasterTileLayer;

import map.MapView;

import tiles.WebTileSource;

import style.LineStyle;
import style.MarkerStyle;
import style.StyleSet;

import java.util.Calendar;
import java.util.Locale;

public class MapFragment extends Fragment implements LocationObserver, OrientationObserver {

	/**
	 * The one marker currently in markerLayer; showLocationMarker removes it before adding its
	 * replacement, so at most one location marker exists.
	 */
	private Marker locationMarker;
	private TextView locationText;
	/**
	 * Last accepted fix, null until the tracker supplies one. recenterMap checks for null, but
	 * updateLocationUi and showLocationMarker dereference it directly, so they must run only after
	 * it is set.
	 */
	private Location lastLocation;
	/**
	 * Set by setupMapDensity and used as the marker size, so setupMapDensity must run before
	 * itsMeMarkerStyle is built.
	 */
	private float mapScale;

	private MyMapViewOSM3D mapView;
	private MarkerLayer markerLayer;
	/**
	 * Static, so all instances share these styles; each onCreateView rebuilds them before any
	 * marker is drawn.
	 */
	private static LabelStyle labelStyle;
	private static MarkerStyle itsMeMarkerStyle;
	private final Handler handler = new Handler();

	private String locationLabel = "";
	/**
	 * Holds this once onCreateView runs, so both observer registrations and their removal in
	 * onDestroyView use the same reference.
	 */
	private MapFragment fragment;

	/** Adjusts the map to the screen density */
	private void setupMapDensity() {
		float displayDensity = getResources().getDisplayMetrics().densityDpi;

		/* Calculating dps scale based on 240dpi */
		float dpiFactor = 240;
		// Scale relative to 240 dpi. At 480 dpi this is 2, the log2 below gives -1 and setTileZoomBias receives
		// -0.5. At 240 dpi both are 0.
		float baseDensity = displayDensity / dpiFactor;

		float  densityScale = (float) -(Math.log(baseDensity) / Math.log(2));

		mapView.getOptions().setTileZoomBias(densityScale / 2);

		// Divides by 480: 480 dpi gives 1.0, 240 dpi gives 0.5.
		mapScale = displayDensity / (dpiFactor * 2);
	}
	/**
	 * Puts each comma-separated part on its own line: "Main St, Springfield" becomes "Main St\n
	 * Springfield", keeping the leading space.
	 */
	private String formatAddressLines(String address) {
		return address.replace(",", "\n");
	}

	/**
	 * Without a fix it does nothing; otherwise it resets zoom to 10 and tilt to 20 and focuses on
	 * the last location.
	 */
	private void recenterMap(View view) { // to center map on user location
		if (lastLocation == null) {
			return;
		}
		// projectXY takes longitude first, then latitude.
		GeoPoint mapCenter = mapView.getLayers().getProvider().projectXY(lastLocation.getLongitude(), lastLocation.getLatitude());
		mapView.setZoom(10f);
		mapView.setTilt(20f);
		mapView.setFocusPoint(mapCenter); // center map view on the location
	}

	private void refreshLocation() {
	}

	private void showLocationMarker(String locationLabel) {
		if (locationMarker != null) {
			markerLayer.remove(locationMarker);
		}

		// Projects through the top overlay's provider, which is the raster tile layer set in
		// onCreateView.
		GeoPoint mapCenter = mapView.getLayers().getTopOverlay().getProvider().projectXY(lastLocation.getLongitude(), lastLocation.getLatitude());

		this.locationLabel = locationLabel;

		Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_globe);
		BuildingLabel markerLabel;

		// An empty address gives the localized "here" title with an empty body; otherwise the
		// formatted address becomes the body under "Location:".
		if(this.locationLabel.isEmpty()) { // no address yet
			markerLabel = new BuildingLabel(getResources().getString(R.string.here), "", labelStyle, markerBitmap);
		}
		else {
			markerLabel = new BuildingLabel("Location:", formatAddressLines(this.locationLabel), labelStyle, markerBitmap);
		}

		locationMarker = new Marker(mapCenter, markerLabel, itsMeMarkerStyle, null);
		markerLayer.add(locationMarker);
	}

	/**
	 * With false nothing happens, so orientation callbacks leave the text and marker as they are.
	 */
	private void updateLocationUi(boolean updateAddress) {
		if (updateAddress) {
			if (locationText != null) {
				//update text color according to accuracy
				if (!lastLocation.hasAccuracy()) {
					locationText.setTextColor(getResources().getColor(R.color.OrangeRed));
				} else if (lastLocation.getAccuracy() > 30f) {
					locationText.setTextColor(getResources().getColor(R.color.Coral));
				} else {
					locationText.setTextColor(getResources().getColor(R.color.SeaGreen));
				}
				// Locale.US keeps a decimal point on every device; latitude 48.8566 prints as
				// "48.86".
				locationText.setText(String.format(Locale.US, "lat: %.2f \nlon: %.2f \naltitude: %.0f", lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude()));
			}

			// The tracker's address can be empty before it is resolved, which yields the generic
			// "here" label.
			showLocationMarker(AppState.INSTANCE.getLocationTracker().getAddress());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment = this;
		View view = inflater.inflate(R.layout.map, container, false);

		mapView = view.findViewById(R.id.mapViewOSM3D); // 3D map view

		// Components must be attached before any layer or option call below uses mapView.
		mapView.setComponents(new MapView());

		// Serves zoom levels 0 through 21 from a {zoom}/{x}/{y} URL template in Web Mercator.
		WebTileSource webSource = new WebTileSource(new WebMercatorProjection(), 0, 21, "https://a.tile.openstreetmap.fr/osmfr/{zoom}/{x}/{y}.png");

		// Add tile layer to the map
		RasterTileLayer tileLayer = new RasterTileLayer(webSource, 0);
		// The tile layer's provider is reused by the marker layer and by showLocationMarker.
		mapView.getLayers().setTopOverlay(tileLayer);

		// Option Map densities
		setupMapDensity();

		mapView.getOptions().setTileTaskPoolSize(4);

		//Default map Rotation
		mapView.setMapRotation(0);

		// Default camera zoom
		mapView.setZoom(10);
		// Default camera tilt
		mapView.setTilt(20);

		mapView.getOptions().setPreloading(true);

		mapView.getOptions().setWrapAround(true);

		mapView.getOptions().setTileFading(true);

		mapView.getOptions().setKineticPanning(true);

		mapView.getOptions().setDoubleTapZoomIn(true);

		mapView.getOptions().setTwoFingerTapZoomOut(true);
		mapView.getOptions().setSkyDrawMode(2);


		mapView.getOptions().setSkyOffset(4.86f);

		// Option Night map style
		Bitmap skyBitmap;
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Read once from the device clock: hours 20 to 23 get sky_off, and every other hour,
		// including 3 a.m., gets sky_on.
		if (hour >= 20) {
			skyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sky_off);
			mapView.getOptions().setSkyBitmap(skyBitmap);
		} else {
			skyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sky_on);
			mapView.getOptions().setSkyBitmap(skyBitmap);
		}

		// Option for custom background
		mapView.getOptions().setBackgroundDrawMode(2);
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_plane);
		mapView.getOptions().setBackgroundBitmap(backgroundBitmap);
		mapView.getOptions().setClearColor(Color.WHITE);

		// Sizes are in bytes: 40 MiB for textures, 8 MiB compressed, and 100 MiB persistent in the
		// app's "mapcache" database path.
		mapView.getOptions().setTextureCacheSize(40 * 1024 * 1024);
		mapView.getOptions().setCompressedCacheSize(8 * 1024 * 1024);
		//Cache
		mapView.getOptions().setPersistentCachePath(requireContext().getDatabasePath("mapcache").getPath());
		mapView.getOptions().setPersistentCacheSize(100 * 1024 * 1024);

		// create layer for markers
		markerLayer = new MarkerLayer(tileLayer.getProvider());
		mapView.getLayers().addOverlay(markerLayer);

		Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.its_me);
		// Sized by mapScale, so the marker scales with screen density.
		itsMeMarkerStyle = MarkerStyle.builder().setBitmap(markerBitmap).setSize(mapScale).setAnchorY(0.2f).build();

		labelStyle = LabelStyle.builder() // label font
				.setTitleFont(Typeface.create("Arial", Typeface.BOLD), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
				.setBodyFont(Typeface.create("Arial", Typeface.BOLD_ITALIC), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
				.setPadding(10)
				.build();

		// Building extrusion is added only when this setting is on; the local labelStyle below
		// shadows the static one.
		if(AppState.INSTANCE.getActivityHelper().isBuildings3dEnabled()) {

			float mapBoxZ = 9.0f;
			LineStyle lineStyle = LineStyle.builder().setColor(Color.argb(200, 255, 255, 0)).build();
			StyleSet<LineStyle> styles = new StyleSet<>(null);
			styles.setZoomStyle(10, lineStyle);
			FlatField extrusion = new FlatField();
			int extrusionMask = -1;
			int polygonColor = 0xff888888;
			LabelStyle labelStyle = LabelStyle.builder()
					.setTitleFont(Typeface.create("Arial", Typeface.BOLD), getResources().getDimensionPixelSize(R.dimen.myFont3Size))
					.setBodyFont(Typeface.create("Arial", Typeface.NORMAL), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
					.build();

			WebMercatorProjection projection = new WebMercatorProjection();
			BuildingModel buildingModel = new BuildingModel(mapView, projection, mapBoxZ, extrusion, extrusionMask, polygonColor, styles, labelStyle);
			BuildingLayer buildingLayer = new BuildingLayer(buildingModel);
			mapView.getLayers().addOverlay(buildingLayer);
		}
		BuildingMapListener mapListener = new BuildingMapListener(mapView, getActivity());
		mapView.getOptions().setMapListener(mapListener);
		// Rendering starts only after all layers and the listener are in place.
		mapView.resumeRendering();

		locationText = view.findViewById(R.id.map_location);
		LocationTracker locationTracker = AppState.INSTANCE.getLocationTracker();
		locationTracker.addObserver(fragment);
		AppState.INSTANCE.getOrientationSensor().addObserver(fragment);
		lastLocation = locationTracker.getLocation();

		// The tracker may not have a fix yet; in that case the UI waits for onLocationChanged.
		if (lastLocation != null) {
			updateLocationUi(true);
		}

		// Without a saved target the camera keeps the defaults (zoom 10, tilt 20) and centers on
		// the fix if there is one; otherwise the saved zoom, tilt and target from AppState replace
		// them.
		if(AppState.INSTANCE.getTarget() == null){
			if (lastLocation != null) {
				GeoPoint mapCenter = mapView.getLayers().getProvider().projectXY(lastLocation.getLongitude(), lastLocation.getLatitude());
				mapView.setFocusPoint(mapCenter); // center map view on the location
			}
		}
		else {//when returning from Settings activity
			mapView.setZoom(AppState.INSTANCE.getZoom());
			mapView.setTilt(AppState.INSTANCE.getTilt());
			mapView.getMapRender().setFocus(AppState.INSTANCE.getTarget().x, AppState.INSTANCE.getTarget().y, 0, 0, true);
		}

		//Recenter
		view.findViewById(R.id.recenter).setOnClickListener(this::recenterMap);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregistering here stops tracker and sensor callbacks from reaching a view that no
		// longer exists.
		AppState.INSTANCE.getOrientationSensor().removeObserver(fragment);
		AppState.INSTANCE.getLocationTracker().removeObserver(fragment);
		mapView.pauseRendering();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the lifecycle event to the map view so it can suspend its own work.
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLocation();
		mapView.onResume();
	}

	// redraws the marker with the new address
	@Override
	public void onAddressChanged(String locationLabel) {
		showLocationMarker(locationLabel);
	}

	@Override
	public void onOrientationChanged(OrientationData orientationData) {
		// Passes false, so orientation changes cause no UI update.
		updateLocationUi(false);
	}

	@Override
	public void onLocationChanged(Location location) {
		// A fix whose latitude is exactly 0 is ignored and the previous lastLocation stays.
		if (location.getLatitude()!=0){
			lastLocation = location;
			updateLocationUi(true);
		}

	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
