/*
 * Turns sensor readings into azimuth, pitch and roll in degrees and hands them to observers as
 * OrientationData. The constructor picks the source: the rotation vector sensor when a gyroscope
 * is present, otherwise the accelerometer and magnetometer, whose readings are low-pass filtered
 * and combined. Each orientation event remaps the rotation matrix for the display rotation, adds
 * the magnetic declination at the tracker's current location and notifies observers only while
 * pitch stays within 30 degrees of level. The activity and the location tracker are read from
 * AppState on every event, so both must be set while the listener is registered, and stop
 * unregisters it.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;

import observer.OrientationObserver;

import java.util.ArrayList;
import java.util.List;

// Computes the device orientation and notifies the observers.
@SuppressLint("ViewConstructor")
public class OrientationSensor implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor rotationVectorSensor;
    private Sensor accelerometer;
    private Sensor magneticSensor;

    /**
     * Kept between events, so the last computed declination still applies while the tracker has no
     * usable location.
     */
    private GeomagneticField geomagneticField;

    // Orientation values
    private float[] gravity;
    /**
     * Null until the first magnetic reading; accelerometer events produce nothing until both
     * filtered vectors exist.
     */
    private float[] magneticField;
    /**
     * Buffers reused for every event and filled in place by SensorManager, each holding a 3x3
     * matrix.
     */
    private float[] rotationMatrix = new float[9];
    private float[] remappedMatrix = new float[9];
    private final float[] orientationAngles = new float[3];
    private double azimuth = 0.0;
    private double pitch = 0.0;
    private double roll = 0.0;

    private final List<OrientationObserver> observers = new ArrayList<>();

    public OrientationSensor(Context context) {
        // Init system service
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Use the rotation vector sensor only when a gyroscope is present
            if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
                rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // The fallback pair is looked up only when no rotation vector sensor was chosen, so
            // one source at most is ever registered.
            if (rotationVectorSensor == null) {
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            // Registration happens here, so events can arrive as soon as the object is built, with
            // no separate start call.
            if (rotationVectorSensor != null) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
            if (accelerometer != null) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            if (magneticSensor != null) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Exponential smoothing that moves each output value a quarter of the way toward the new
     * reading. For example, previous 10 and reading 18 give 10 + 0.25 * 8 = 12. On the first call
     * output is null, so the input array itself is returned and becomes the state that later calls
     * update in place.
     */
    private float[] lowPass(float[] input, float[] output) {
        float alpha = 0.25f;
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    // Apply magnetic declination correction on sensor degrees
    private float applyDeclination(float degrees) {
        // With no fix the tracker returns its placeholder, whose longitude 0 skips the
        // recomputation.
        Location location = AppState.INSTANCE.getLocationTracker().getLocation();
        if (location != null && location.getLongitude() != 0) {
            // Rebuilt on every event while a fix exists, using the fix's latitude, longitude,
            // altitude and time.
            geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());
        }
        if (geomagneticField != null) {
            degrees += geomagneticField.getDeclination();
        }
        return degrees;
    }

    private int getDisplayRotation() {
        return AppState.INSTANCE.getActivity().getWindowManager().getDefaultDisplay().getRotation();
    }

    // Predictable positive modulo
    private static float positiveModulo(float a, float b) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 and applying %
        // again gives 330, and 370 maps to 10.
        return (a % b + b) % b;
    }

    // Stops the sensor updates registered at construction
    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    // Add orientation observer
    public void addObserver(OrientationObserver observer) {
        observers.add(observer);
    }

    // Remove orientation observer
    public void removeObserver(OrientationObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            try {
                // If the full values array is rejected, the catch below retries with only the
                // first three values.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
            } catch(IllegalArgumentException exception) {
                // Retry with only the first three values
                if (sensorEvent.values.length > 3) {
                    float[] values = new float[] {sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]};
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
                }
            }
            // Rotations 0, 90 and 180 share the X, Z remap, and only 270 uses minus Z, X.
            switch (getDisplayRotation()) {
                case Surface.ROTATION_0:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                    break;
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                    break;
                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                    break;
                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, remappedMatrix);
                    break;
            }
            // Fills azimuth, pitch and roll, in that order, in radians.
            SensorManager.getOrientation(remappedMatrix, orientationAngles);
            // Example: a raw -100 degrees plus a declination of 2 gives -98, which wraps to 262.
            azimuth = positiveModulo(applyDeclination((float) Math.toDegrees(orientationAngles[0])), 360);
            pitch = (float) Math.toDegrees(orientationAngles[1]);
            roll = Math.toDegrees(orientationAngles[2]);

            // Events with a pitch of 30 degrees or more either way still update the fields but
            // reach no observer.
            if (Math.abs(pitch) < 30) {
                for (OrientationObserver observer : observers) {
                    observer.onOrientationChanged(new OrientationData(azimuth, pitch, roll));
                }
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Clones the values so the stored state never shares the event's array; on the first
            // reading the clone itself becomes gravity.
            gravity = lowPass(sensorEvent.values.clone(), gravity);
            // getRotationMatrix returns false when it cannot compute a matrix, and such events are
            // skipped.
            if (gravity != null && magneticField != null && SensorManager.getRotationMatrix(rotationMatrix, null, gravity, magneticField)) {
                switch (getDisplayRotation()) {
                    case Surface.ROTATION_0:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, remappedMatrix);
                        break;
                }
                SensorManager.getOrientation(remappedMatrix, orientationAngles);
                azimuth = positiveModulo(applyDeclination((float) Math.toDegrees(orientationAngles[0])), 360);
                pitch = (float) Math.toDegrees(orientationAngles[1]);
                roll = Math.toDegrees(orientationAngles[2]);

                if (Math.abs(pitch) < 30) {
                    for (OrientationObserver observer : observers) {
                        observer.onOrientationChanged(new OrientationData(azimuth, pitch, roll));
                    }
                }
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // A magnetic reading only updates the filtered vector, and the orientation is
            // recomputed on the next accelerometer event.
            magneticField = lowPass(sensorEvent.values.clone(), magneticField);
        }
    }
}
