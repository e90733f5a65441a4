/*
 * Asks for POST_NOTIFICATIONS and shows the grant button as done once the permission is held.
 * Subclasses provide only the icon and description. The result launcher is registered in the
 * constructor, and its callback only records the answer in PermissionStore. The button itself
 * changes on the next onResume, which checks the live system permission rather than the stored
 * flag.
 */
package app.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melnerex.hideyourgps.R;

import app.util.PermissionStore;

public abstract class BaseNotificationPermissionFragment extends Fragment implements View.OnClickListener {

    private ImageView permissionIcon;
    private TextView permissionDescription;
    private Button grantButton;

    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * At densityDpi 320 this is -120 * 2 = -240 px, fixed when the fragment is constructed.
     */
    private final int hiddenTopMargin = (int) dpToPx(-120.0F);
    private int expandedTopMargin = 0;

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
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
    }

    /**
     * Static and UI-free: it stores the grant result and leaves the button to be updated by
     * onResume.
     */
    private static void onPermissionResult(Boolean isGranted) {
        PermissionStore.setNotificationGranted(isGranted);
    }

    public BaseNotificationPermissionFragment() {
        // registerForActivityResult must be called before the fragment reaches the created state,
        // which registering in the constructor guarantees.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                BaseNotificationPermissionFragment::onPermissionResult
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, null);
        bindViews(view);
        setupViews();
        return view;
    }

    public void requestNotificationPermission() {
        // Launches the request only when the permission is not yet held, so a click while it is
        // granted does nothing.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public boolean hasNotificationPermission() {
        // Queries the system directly, so it reflects changes made in system settings that the
        // PermissionStore flag may not have seen.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public void onPermissionGranted() {
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
        grantButton.setEnabled(false);
        grantButton.setText(R.string.permission_granted);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system permission dialog pauses the fragment, so this resume is where a fresh grant
        // first shows on the button.
        if (hasNotificationPermission()) {
            onPermissionGranted();
        }
    }

    // Converts dp to px using the system display density.
    public static float dpToPx(float input) {
        // For example, 6 dp at densityDpi 240 is 6 * 1.5 = 9 px.
        return Math.round(input * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F));
    }

    @Override
    public void onClick(View v) {
        if(v == grantButton) {
            requestNotificationPermission();
        }
    }
}
