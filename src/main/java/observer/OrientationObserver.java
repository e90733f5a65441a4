/*
 * One callback, which receives each new OrientationData value.
 */
package observer;

import app.location.OrientationData;

/**
 * Told by OrientationSensor of every new device orientation.
 */
public interface OrientationObserver {
    void onOrientationChanged(OrientationData orientationData);
}
