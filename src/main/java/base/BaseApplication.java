/*
 * Installs one shared Picasso instance when the process starts, before any screen loads images.
 */
package base;

import android.app.Application;

import com.squareup.picasso.Picasso;

/**
 * Sets up what every screen relies on: Picasso's shared instance, which the image lists use
 * (without a content provider to install it, the app installs it here).
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // setSingletonInstance throws IllegalStateException when an instance already exists;
            // that case is swallowed so startup continues.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // The process already holds one (the instance is shared by the whole process).
        }
    }
}
