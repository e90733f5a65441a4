/*
 * Shows a web search page in a WebView and lets the user turn a chosen map page into a mock
 * location. When a page whose URL contains the maps host finishes loading, PageWebViewClient opens
 * a dialog, and confirming it passes the URL to handleMapUrl. handleMapUrl parses the URL on a
 * background thread and finishes the activity; one second later, on the UI thread, the coordinates
 * go into LastLocation, MockLocationService is started and the coordinates are reverse geocoded.
 * AddressLookupCallback then calls saveAddressHistory, which writes history rows tagged with
 * nearby image URLs. NoInternetWebClient, installed last in onCreate, replaces the plain page
 * client and sets hasLoadError, which keeps later map dialogs hidden.
 */
package com.melnerex.hideyourgps.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.control.MockLocationService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import app.location.AppState;

import database.HistoryDbHelper;

import app.map.building.CommonsImageSearch;

import app.mocklocation.AddressLocator;

import app.mocklocation.LastLocation;

import util.MapUrls;

import org.xml.sax.SAXException;

public class AutoSearchActivity extends AppCompatActivity {
    public WebChromeClient.CustomViewCallback customViewCallback;
    public FrameLayout customViewContainer;
    /**
     * Non-null exactly while full-screen content from the page is shown; isCustomViewShowing and
     * both chrome client callbacks test it.
     */
    public View customView;
    public ProgressBar progressBar;
    public WebView webView;
    /**
     * Set to true only by NoInternetWebClient and never reset in this instance; once true,
     * finished pages build their dialog but do not show it.
     */
    Boolean hasLoadError = false;
    private CustomViewChromeClient customViewChromeClient;

    /**
     * Inserts one history_table row holding the name (stored again as resid), the current time,
     * the coordinates from LastLocation and the given URL. A new helper is opened and closed for
     * every row.
     */
    private void saveHistory(String name, String url) {
        HistoryDbHelper dbHelper = new HistoryDbHelper(this);
        SQLiteDatabase history = dbHelper.getWritableDatabase();
        ContentValues historyValues = new ContentValues();
        historyValues.put("name", name);
        historyValues.put("resid", name);
        Calendar cal = Calendar.getInstance();
        // Locale.US keeps the date digits and format the same whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        historyValues.put("date", sdf.format(new Date(cal.getTimeInMillis())));
        historyValues.put("latitude", LastLocation.latitude);
        historyValues.put("longitude", LastLocation.longitude);
        historyValues.put("url", url);
        history.insert("history_table", null, historyValues);
        dbHelper.close();
    }

    /**
     * location[0] is the "lat,lon" text taken from the ll= parameter and is split on its comma:
     * "48.85,2.35" gives 48.85 and 2.35. A value without a comma, or with text that is not a
     * number, makes these lines throw.
     */
    private void startMockLocation(String[] location) {
        String lat = location[0].split(",")[0];
        String lon = location[0].split(",")[1];
        double parsedLat = Double.parseDouble(lat);
        double parsedLon = Double.parseDouble(lon);
        // The coordinates are stored before the service starts, so saveHistory later reads these
        // same values.
        LastLocation.latitude = parsedLat;
        LastLocation.longitude = parsedLon;
        AppState state = AppState.INSTANCE;
        state.setTarget(null, 10f, 20f);
        // Uses AppState's activity as the context, because parseMapUrl has already finished this
        // activity by the time this runs.
        state.getActivity().startService(new Intent(state.getActivity(), MockLocationService.class)
                .putExtra("latitude", parsedLat).putExtra("longitude", parsedLon)
                .putExtra("elevation", 100f).putExtra("origin_timeout", 0).putExtra("dest_timeout", 0)
                .putExtra("elevation_diff", 2f));
        AddressLocator geo = new AddressLocator(state.getActivity());
        // The lookup result arrives in AddressLookupCallback, which sets the address and then
        // writes the history.
        geo.reverseGeocodeAsync(parsedLat, parsedLon, new AddressLookupCallback(this));
        overridePendingTransition(0, 0);
    }

    private void scheduleMockLocation(String[] location) {
        // new Handler() binds to the calling thread's looper, which is why parseMapUrl posts this
        // call to the UI thread. The start then waits 1000 ms.
        new Handler().postDelayed(() -> startMockLocation(location), 1000);
    }

    // Reads the coordinates (ll=) and the place name (q=) from the map URL's query parameters
    private void parseMapUrl(String url, String[] location, String[] name) {
        // This runs on the background thread from handleMapUrl. A URL without "ll=" leaves
        // location null, and no mock location starts.
        try {
            String[] params = splitQuery(url);
            for (String s : params) {
                if (s.contains("ll=")) {
                    // For the parameter "ll=48.85,2.35" this leaves "48.85,2.35", which is the
                    // form startMockLocation splits.
                    location[0] = s.replace("ll=", "");
                }
                if (s.contains("q=")) {
                    name[0] = s.replace("q=", "");
                    name[0] = name[0].replace("+", " ");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (location[0] != null) {
            // Scheduling moves to the UI thread because the Handler needs a looper, and this
            // background thread has none.
            runOnUiThread(() -> scheduleMockLocation(location));
        }
        // Finishes whether or not coordinates were found; the delayed start still runs after the
        // activity has closed.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called from AddressLookupCallback after the address is set. For each image title found near
     * the coordinates it writes one row per image URL, or a single row with an empty URL when the
     * title has no images. When no titles are found at all it writes one empty-URL row. Example:
     * two titles with 3 and 0 images give 4 rows.
     */
    final void saveAddressHistory() {
        try {
            // Lifts StrictMode's thread policy for the current thread, so the network lookups and
            // database writes below are not blocked on whichever thread the callback runs.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            List<String> titles = CommonsImageSearch.getImageTitlesNear(LastLocation.latitude, LastLocation.longitude);
            if (!titles.isEmpty()) {
                for (int i = 0; i < titles.size(); ++i) {
                    List<String> pictures = CommonsImageSearch.getImageUrls(titles.get(i));
                    if (!pictures.isEmpty()) {
                        for (int j = 0; j < pictures.size(); j++) {
                            saveHistory(LastLocation.address, pictures.get(j));
                        }
                    } else {
                        saveHistory(LastLocation.address, "");
                    }
                }
            } else {
                saveHistory(LastLocation.address, "");
            }
        } catch (IOException | SAXException | ParserConfigurationException ex) {
            // A failed lookup or parse ends the rows written so far; the mock location stays.
            ex.printStackTrace();
        }
    }

    /**
     * Only the query after "?" is split, so each part is one parameter (ll=lat,lon). With no
     * "&", the whole query is the one part.
     */
    private String[] splitQuery(String query) {
        // For "a?q=x&ll=1,2" this yields ["q=x", "ll=1,2"]. If there is no "?", indexOf returns -1
        // and substring(0) keeps the whole string.
        String[] parts = {query.substring(query.indexOf('?') + 1)};
        if (query.contains("&")) {
            parts = query.substring(query.indexOf('?') + 1).split("&");
        }
        return parts;
    }

    public void handleMapUrl(final String url) {
        String[] name = {null};
        String[] location = {null};
        // The single-element arrays let the lambda hand back its results, and parsing runs off the
        // UI thread.
        Thread thread = new Thread(() -> parseMapUrl(url, location, name));
        thread.start();
    }

    public void hideCustomView() {
        // Delegates to the chrome client, which does nothing when no custom view is shown.
        customViewChromeClient.onHideCustomView();
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public void onWebViewReady() {
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history. Only when no history is left does it leave,
        // starting MainActivity with CLEAR_TOP so that any activities above an existing
        // MainActivity are removed.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        progressBar = findViewById(R.id.progressBar);
        customViewContainer = findViewById(R.id.customViewContainer);
        webView = findViewById(R.id.myWeb);
        PageWebViewClient pageWebViewClient = new PageWebViewClient();
        webView.setWebViewClient(pageWebViewClient);
        customViewChromeClient = new CustomViewChromeClient();
        webView.setWebChromeClient(customViewChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.loadUrl(MapUrls.searchUrl());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Runs only on a fresh start; after recreation, the page comes back through
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            webView.post(this::onWebViewReady);
        }
        // Replaces the PageWebViewClient set earlier with the subclass that also handles load
        // errors; this later client is the one in effect.
        webView.setWebViewClient(new NoInternetWebClient(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the back/forward list that onSaveInstanceState wrote into the bundle.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves full-screen content before the activity goes into the background.
        if (isCustomViewShowing()) {
            hideCustomView();
        }

    }

    /**
     * Handles full-screen content from the page by hiding the WebView and showing the page's view
     * inside customViewContainer, keeping the callback so the view can be released later.
     */
    class CustomViewChromeClient extends WebChromeClient {
        private View progressView;

        @Override
        @SuppressLint("InflateParams")
        public View getVideoLoadingProgressView() {
            // The progress view is inflated once and then reused on later calls.
            if (progressView == null) {
                LayoutInflater inflater = LayoutInflater.from(AutoSearchActivity.this);
                progressView = inflater.inflate(R.layout.video_progress, null);
            }
            return progressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The overload that takes an orientation ignores that value and uses the same path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is allowed at a time, so a second request is declined at once
            // by telling its callback the view was hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customView = view;
            customViewCallback = callback;
        }
    }

    /**
     * Builds the result dialogs after each page load and keeps every link inside the WebView.
     */
    class PageWebViewClient extends WebViewClient {
        private static void showFoundState(ProgressBar progressBar, ImageView imageView, TextView title, String text, Button saveButton, Button btnSaveDisable) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            title.setText(text);
            saveButton.setVisibility(View.VISIBLE);
            btnSaveDisable.setVisibility(View.GONE);
        }

        private static void showNotFoundState(ProgressBar progressBar, ImageView imageView, TextView title, String text, Button saveButton, String goBackButtonText, Button btnSaveDisable) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            title.setText(text);
            saveButton.setVisibility(View.VISIBLE);
            // The save button is reused as the go-back button, with new text.
            saveButton.setText(goBackButtonText);
            btnSaveDisable.setVisibility(View.GONE);
        }

        private void startSearch(ProgressBar progressBar, ImageView imageView, TextView searchResult, String searchingText, String url, View v) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            searchResult.setText(searchingText);
            handleMapUrl(url);
        }

        /**
         * Reopens this activity on the search page with CLEAR_TOP, closes the current instance,
         * and shows the no_website message.
         */
        private void onGoBackClick(AlertDialog alertDialog, View v) {
            alertDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), AutoSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
            Toast.makeText(AutoSearchActivity.this, getResources().getString(R.string.no_website), Toast.LENGTH_LONG).show();
        }

        // A map page offers to use its address; any other page (besides the search page) reports that none was found
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Any URL containing the maps host counts as a map page whose address can be used.
            if (url != null && url.contains("https://maps.google.com")) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AutoSearchActivity.this);
                View layoutView = getLayoutInflater().inflate(R.layout.scan, null);
                dialogBuilder.setView(layoutView);
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCancelable(false);

                ProgressBar progressBar = layoutView.findViewById(R.id.progress_bar);
                ImageView imageView = layoutView.findViewById(R.id.channelfound);
                TextView title = layoutView.findViewById(R.id.searhresult);
                Button saveButton = layoutView.findViewById(R.id.btnsavechannel);
                Button btnSaveDisable = layoutView.findViewById(R.id.btnsavechanneldisable);
                saveButton.setVisibility(View.GONE);
                // Until the delayed switch, only the disabled button is visible, so the search
                // cannot start early.
                btnSaveDisable.setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                String searchingText = getResources().getString(R.string.loading);
                String foundText = getResources().getString(R.string.address_found);

                // After 3000 ms the dialog switches from its loading state to its found state and
                // shows the enabled save button.
                handler.postDelayed(() ->
                        showFoundState(progressBar, imageView, title, foundText, saveButton, btnSaveDisable), 3000);

                // The search finishes this activity, so the dialog is dismissed with it.
                saveButton.setOnClickListener(v -> {
                    startSearch(progressBar, imageView, title, searchingText, url, v);
                    alertDialog.dismiss();
                });

                // Once a load error has been recorded, the dialog is built but never shown.
                if (!hasLoadError) {
                    alertDialog.show();
                } else {
                    alertDialog.dismiss();
                }
                Window window = alertDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (url != null && !url.startsWith("https://www.google.com/")) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AutoSearchActivity.this);
                View layoutView = getLayoutInflater().inflate(R.layout.scan, null);
                dialogBuilder.setView(layoutView);
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCancelable(false);

                TextView title = layoutView.findViewById(R.id.searhresult);
                Button saveButton = layoutView.findViewById(R.id.btnsavechannel);
                Button btnSaveDisable = layoutView.findViewById(R.id.btnsavechanneldisable);
                saveButton.setVisibility(View.GONE);
                btnSaveDisable.setVisibility(View.VISIBLE);

                ProgressBar progressBar = layoutView.findViewById(R.id.progress_bar);
                ImageView imageView = layoutView.findViewById(R.id.nochannel);
                String goBackButtonText = getResources().getString(R.string.go_back);
                String notFoundText = getResources().getString(R.string.address_not_found);
                // The same 3000 ms delay is used before the not-found state and the go-back button
                // appear.
                new Handler().postDelayed(() ->
                        showNotFoundState(progressBar, imageView, title, notFoundText, saveButton, goBackButtonText, btnSaveDisable), 3000);

                saveButton.setOnClickListener(v ->
                        onGoBackClick(alertDialog, v));
                if (!hasLoadError) {
                    alertDialog.show();
                } else {
                    alertDialog.dismiss();
                }
                Window window = alertDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link inside this WebView rather than in another app, and shows the
            // progress bar until onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }
    }
}
