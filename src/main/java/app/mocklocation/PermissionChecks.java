/*
 * Static checks on whether this package holds the mock-location and notification app-ops, and
 * whether it is installed as a system app. Each check answers false rather than throwing when the
 * information cannot be read.
 */
package app.mocklocation;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class PermissionChecks {
    public static boolean hasMockLocationPermission(Context context) {
        final AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts. Default, ignored and errored modes all give false. The package
        // name is a fixed string, not taken from the context.
        return opsManager != null && opsManager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), "com.melnerex.hideyourgps") == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasNotificationPermission(Context context) {
        final AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The op is queried by its raw string name.
        return opsManager != null && opsManager.checkOpNoThrow("android:post_notification", Process.myUid(), "com.melnerex.hideyourgps") == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Scans every installed package for this app's own entry and reports whether that entry
     * carries FLAG_SYSTEM.
     */
    public static boolean isSystemAppInstalled(Context context) {
        try {
            boolean appInstalled = false;
            final PackageManager pm = context.getPackageManager();
            final List<PackageInfo> packList = pm.getInstalledPackages(0);
            for (PackageInfo packInfo : packList) {
                try {
                    final ApplicationInfo appInfo = pm.getApplicationInfo(packInfo.packageName, 0);
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        if (packInfo.packageName.equals(context.getPackageName())) {
                            appInstalled = true;
                        }
                    }
                } catch (Exception e) {
                    // Stop at the first package that can't be inspected and report what was found so far
                    return appInstalled;
                }

            }
            return appInstalled;
        } catch (Exception e) {
            // Any failure while listing the packages gives false.
            return false;
        }
    }
}
