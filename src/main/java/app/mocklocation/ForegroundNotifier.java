/*
 * Puts the calling service into the foreground with an ongoing notification that reopens
 * MapActivity when tapped. On Android O and later it first registers the "MOCK_LOC_STATE" channel,
 * which must exist before a notification naming it is posted. On older versions the channel id is
 * ignored and the priority setting applies instead. The tap intent and the notification are
 * rebuilt on every call.
 */
package app.mocklocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.activity.MapActivity;

public class ForegroundNotifier {
    public static void showForegroundNotification(Service parent) {
        Log.d("MockLocationServiceControl", "startServiceForeground");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager mNotificationManager =
                    (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not duplicate it; the system keeps
            // the existing channel.
            final NotificationChannel mChannel = new NotificationChannel(
                    "MOCK_LOC_STATE", parent.getString(R.string.notification_status_control), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLACK);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        // Request code 1 separates this intent from others that target the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                parent, 1, new Intent(parent, MapActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(parent, "MOCK_LOC_STATE")
                .setOngoing(true)
                .setChannelId("MOCK_LOC_STATE")
                .setSmallIcon(R.drawable.icon_globe)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setContentTitle(parent.getText(R.string.app_name))
                .setContentText(parent.getText(R.string.notify_status_description));

        final Notification note = builder.build();
        // Id 2 names this notification, so a repeated call replaces it rather than adding a second
        // one.
        parent.startForeground(2, note);
    }
}
