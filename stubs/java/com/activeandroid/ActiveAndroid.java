// A stand-in for ActiveAndroid (an ORM), because that library is not served to this build. The
// app only initializes it and stores nothing through it, so it keeps the application context.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private static Context context;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context ctx) {
        // Only the context is stored; the library's initialize also sets up its database and
        // models.
        context = ctx.getApplicationContext();
    }
}
