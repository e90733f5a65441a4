/*
 * Feeds a fixed position to the mock location provider from one worker thread, once a second, for
 * as long as the service runs. onStartCommand runs on the main thread, turns each start intent
 * into a Place, swaps it in under lock and wakes the worker; onDestroy sets stopped under the same
 * lock. The worker holds lock for its whole loop and gives it up only while waiting, so a swap or
 * a stop lands between pushes. When a Place's end time passes, the worker drops it and asks the
 * main thread to stop the service for that start.
 */
package com.melnerex.hideyourgps.control;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Random;

import app.mocklocation.ForegroundNotifier;
import app.mocklocation.MockLocationProvider;

/**
 * Foreground service that keeps pushing the place of its last start as the device location, once
 * a second, until it is stopped. Extras: latitude, longitude (double); elevation, elevation_diff
 * (float, metres: the altitude varies within elevation +/- elevation_diff); origin_timeout (int,
 * seconds to wait before the first push) and dest_timeout (int, seconds of pushing before the
 * service stops itself); 0 for no wait. A new start replaces the place being pushed.
 */
public class MockLocationService extends Service {
    private static final long PUSH_INTERVAL_MS = 1000;
    private static final float ACCURACY_M = 3f;

    /**
     * One place to push, with its start and end in System.nanoTime (end 0 for none).
     */
    private static class Place {
        final double latitude;
        final double longitude;
        final float elevation;
        final float elevationDiff;
        final long startAt;
        final long endAt;
        final int startId;

        Place(Intent intent, int startId, long now) {
            this.startId = startId;
            latitude = intent.getDoubleExtra("latitude", 0);
            longitude = intent.getDoubleExtra("longitude", 0);
            elevation = intent.getFloatExtra("elevation", 0f);
            elevationDiff = intent.getFloatExtra("elevation_diff", 0f);
            int originTimeout = intent.getIntExtra("origin_timeout", 0);
            int destTimeout = intent.getIntExtra("dest_timeout", 0);
            // The int seconds are multiplied by a long, so the product is long and cannot overflow
            // int. For example, origin_timeout 5 and dest_timeout 60 give startAt = now + 5 s and
            // endAt = startAt + 60 s. A zero or negative dest_timeout leaves endAt at 0, which
            // means no end.
            startAt = now + originTimeout * 1_000_000_000L;
            endAt = destTimeout > 0 ? startAt + destTimeout * 1_000_000_000L : 0;
        }
    }

    private final Object lock = new Object();
    private final Random random = new Random();
    private MockLocationProvider provider;
    private Place place;
    private Thread worker;
    private boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotifier.showForegroundNotification(this);
        // Created once and reused by every later start.
        if (provider == null) {
            provider = new MockLocationProvider(this);
        }
        // A null intent leaves the current place as it is.
        if (intent != null) {
            synchronized (lock) {
                // Both times count from now, so a redelivered intent waits its origin_timeout
                // again.
                place = new Place(intent, startId, System.nanoTime());
                lock.notifyAll();
            }
        }
        if (worker == null) {
            worker = new Thread(this::pushLoop, "MockLocationService");
            worker.start();
        }
        // Restarted by the system with the last intent, so the same place is pushed again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
        super.onDestroy();
    }

    private void pushLoop() {
        synchronized (lock) {
            while (!stopped) {
                long now = System.nanoTime();
                if (place == null || now < place.startAt) {
                    // With no place, waits until woken. Otherwise waits the remaining time,
                    // rounded down to milliseconds, plus one. For example, 2.5 s left gives 2501
                    // ms, and under 1 ms left gives 1 ms rather than 0, which would wait with no
                    // limit.
                    waitFor(place == null ? 0 : (place.startAt - now) / 1_000_000 + 1);
                    continue;
                }
                if (place.endAt != 0 && now >= place.endAt) {
                    // A later start keeps the service running.
                    int startId = place.startId;
                    place = null;
                    // stopSelf(startId) is posted to the main thread, where onStartCommand and
                    // onDestroy run, so it is ordered with them.
                    new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId));
                    continue;
                }
                // nextFloat is in [0, 1), so the factor is in [-1, 1). For example, elevation 100
                // and elevation_diff 5 give altitudes from 95 up to just under 105.
                float altitude = place.elevation + (random.nextFloat() * 2 - 1) * place.elevationDiff;
                Location location = provider.createMockLocation(place.latitude, place.longitude, ACCURACY_M, 0f, 0f, altitude);
                provider.pushLocation(location);
                waitFor(PUSH_INTERVAL_MS);
            }
        }
    }

    /**
     * Waits up to millis (0: until woken), holding lock; a new start or a stop wakes it.
     */
    private void waitFor(long millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the loop just as a stop would.
            stopped = true;
        }
    }
}
