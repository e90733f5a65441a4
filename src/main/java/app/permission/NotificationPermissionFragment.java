/*
 * Supplies only the icon and description; the permission handling comes from
 * BaseNotificationPermissionFragment.
 */
package app.permission;

import com.melnerex.hideyourgps.R;

import app.map.BaseNotificationPermissionFragment;

/**
 * The walk-through's page for posting notifications (API 33 and above).
 */
public class NotificationPermissionFragment extends BaseNotificationPermissionFragment {
    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_notification;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_notification_description;
    }
}
