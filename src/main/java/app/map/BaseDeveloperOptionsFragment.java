/*
 * Guides the user to the system developer options and marks the grant button as done once the
 * mock-location grant is recorded. Subclasses supply only the icon and description resources.
 * onCreateView inflates the shared permission layout and routes button clicks to onClick. A click
 * checks DEVELOPMENT_SETTINGS_ENABLED. When it is on, the development settings open and
 * PERMISSION_GRANTED_BROADCAST is sent locally. When it is off, a non-cancelable dialog with
 * vendor-specific instructions offers a video link or the main settings screen. onResume re-checks
 * PermissionStore each time the fragment returns to the foreground, so the button updates after
 * the user comes back from settings.
 */
package app.map;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.melnerex.hideyourgps.R;

import app.mocklocation.DeviceVendor;
import app.mocklocation.ViewClickListener;
import app.util.PermissionStore;

public abstract class BaseDeveloperOptionsFragment extends Fragment implements View.OnClickListener {

    private ImageView permissionIcon;
    private TextView permissionDescription;
    private Button grantButton;

    /**
     * Computed once at construction from the system density; at densityDpi 480 this is -120 * 3 =
     * -360 px.
     */
    private final int hiddenTopMargin = (int) dpToPx(-120.0F);
    private int expandedTopMargin = 0;

    /**
     * Both resource ids are read by setupViews, so subclasses must return valid resources before
     * onCreateView runs.
     */
    public abstract int getIconRes();
    public abstract int getDescriptionRes();

    private void bindViews(@NonNull View view) {
        permissionIcon = view.findViewById(R.id.ivPermissionIcon);
        permissionDescription = view.findViewById(R.id.tvPermissionDescription);
        grantButton = view.findViewById(R.id.btnGrantPermission);
    }

    private void setupViews() {
        permissionIcon.setImageResource(getIconRes());
        permissionDescription.setText(getDescriptionRes());
        grantButton.setOnClickListener(this);
        // Starts in the same color onPermissionGranted applies, so only the enabled state and text
        // change on grant.
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, null);
        // bindViews must run before setupViews, which dereferences the three view fields it fills.
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check reads PermissionStore's stored mock-location grant, not the developer-options
        // setting tested on click.
        if (isDeveloperOptionsEnabled()) {
            onPermissionGranted();
        }
    }

    /**
     * Inner class so it can use the enclosing fragment's activity; the dialog buttons below create
     * a fresh instance per click, since it holds no state of its own.
     */
    public class DeveloperOptionsHelper extends ViewClickListener {
        DeveloperOptionsHelper() {}

        @Override
        public void onViewClicked(View v) {
            // The default of 0 makes an absent setting count as disabled.
            if (Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) == 0) {
                int vendor = DeviceVendor.getVendorType();

                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(R.string.developer_options_disabled);

                // The vendor choice affects only the instruction text here; openVideoInstructions
                // repeats the same check to pick a link.
                if (vendor == DeviceVendor.MIUI) {
                    //noinspection deprecation
                    dialog.setMessage(Html.fromHtml(getActivity().getString(R.string.developer_options_instruction_miui)));
                } else {
                    //noinspection deprecation
                    dialog.setMessage(Html.fromHtml(getActivity().getString(R.string.developer_options_instruction)));
                }

                // Non-cancelable, so the dialog closes only through one of the three buttons.
                dialog.setCancelable(false)
                        .setNeutralButton(R.string.open_video, (__, ___) -> openVideoInstructions(vendor))
                        .setNegativeButton(R.string.go_back, (dialog1, id) -> dialog1.cancel())
                        .setPositiveButton(R.string.open_settings, (__, ___) -> openSettings())
                        .setIcon(R.drawable.dev_option)
                        .show();

            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                // NEW_TASK lets the settings screen start as its own task instead of stacking on
                // this activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d("com.example.mockgps", null, e);
                    Snackbar.make(getActivity().getWindow().getDecorView(),
                             getActivity().getString(R.string.dev_settings_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        public void openSettings() {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // No catch here, so an ActivityNotFoundException from this call propagates to the
            // click handler.
            getActivity().startActivity(intent);
        }

        // Vendor 1 is MIUI, vendor 2 is One UI, anything else falls back to AOSP.
        public void openVideoInstructions(int vendor) {
            // Each branch reads a link from string resources; none is built at runtime.
            String url;

            if (vendor == DeviceVendor.MIUI) {
                url = getActivity().getString(R.string.miui_developer_instruction_link);
            } else if (vendor == DeviceVendor.ONE_UI) {
                url = getActivity().getString(R.string.oneui_developer_instruction_link);
            } else {
                url = getActivity().getString(R.string.aosp_developer_instruction_link);
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            // Opens the link in whatever app handles ACTION_VIEW for that URL.
            getActivity().startActivity(browserIntent);
        }
    }

    private void showDeveloperOptionsDialog() {
        // first check if developer options are already enabled
        if (Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) != 0) {
            // Enabled path: go straight to development settings without showing the instruction
            // dialog.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getActivity().startActivity(intent);
                // Sent only if startActivity returned without throwing, so receivers hear of the
                // grant as soon as settings open, before the user changes anything there.
                broadcastPermissionGranted();
            } catch (ActivityNotFoundException e) {
                Log.d("com.example.mockgps", null, e);
                Snackbar.make(getActivity().getWindow().getDecorView(),
                        getActivity().getString(R.string.dev_settings_error), Snackbar.LENGTH_LONG).show();
            }

            // Returning here keeps the instruction dialog from also being built on the enabled
            // path.
            return;
        }

        // developer options are off: explain how to turn them on
        int vendor = DeviceVendor.getVendorType();

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.developer_options_disabled);

        if (vendor == DeviceVendor.MIUI) {
            //noinspection deprecation
            dialog.setMessage(Html.fromHtml(getActivity().getString(R.string.developer_options_instruction_miui)));
        } else {
            //noinspection deprecation
            dialog.setMessage(Html.fromHtml(getActivity().getString(R.string.developer_options_instruction)));
        }

        dialog.setCancelable(false)
                .setNeutralButton(R.string.open_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new DeveloperOptionsHelper().openVideoInstructions(vendor);
                    }
                })
                .setNegativeButton(R.string.go_back, BaseDeveloperOptionsFragment::onCancelClicked)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new DeveloperOptionsHelper().openSettings();
                    }
                })
                .setIcon(R.drawable.dev_option)
                .show();
    }

    public boolean isDeveloperOptionsEnabled() {
        // Reports PermissionStore's mock-location flag, so it can be true or false independently
        // of DEVELOPMENT_SETTINGS_ENABLED.
        return PermissionStore.isMockLocationGranted();
    }

    /**
     * Disabling the button keeps onClick from reopening the flow; calling this again has no
     * further effect.
     */
    public void onPermissionGranted() {
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
        grantButton.setEnabled(false);
        grantButton.setText(R.string.permission_granted);
    }

    public void broadcastPermissionGranted() {
        // Receivers must filter on this exact action string; the extra is the string "True", not a
        // boolean.
        Intent intent = new Intent("PERMISSION_GRANTED_BROADCAST");
        intent.putExtra("MockLocationGranted", "True");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    private static void onCancelClicked(DialogInterface d, int id) {
        d.cancel();
    }

    // Converts dp to px using the system display density.
    public static float dpToPx(float input) {
        // Uses the system display metrics, not the fragment's context. For example, 10 dp at
        // densityDpi 320 gives 10 * 2.0 = 20 px, rounded and returned as a float.
        return Math.round(input * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F));
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so clicks from any other view this listener might be attached to
        // are ignored.
        if(v == grantButton) {
            showDeveloperOptionsDialog();
        }
    }
}
