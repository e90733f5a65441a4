/*
 * Requests one runtime permission, named by getPermission, and marks the grant button as done once
 * it is held. The icon can also follow an external animation progress for its position and
 * opacity. A click builds a PermissionManager request with the rationale enabled; when a rationale
 * is needed, showRationale asks the user and passes the answer back through the token. A granted
 * result marks the button and sends PERMISSION_GRANTED_BROADCAST locally. onResume re-checks
 * PermissionChecker so the button also reflects grants made elsewhere.
 */
package app.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerex.hideyourgps.R;

import app.permission.PermissionChecker;
import app.permission.PermissionListener;
import app.permission.PermissionManager;
import app.permission.PermissionNames;
import app.permission.PermissionRationaleListener;

public abstract class BasePermissionFragment extends Fragment implements View.OnClickListener {

    private ImageView permissionIcon;
    private TextView permissionDescription;
    private Button grantButton;

    private final int hiddenTopMargin = (int) dpToPx(-120.0F);
    /**
     * Never changed here, so full progress places the icon at a top margin of zero.
     */
    private int expandedTopMargin = 0;

    public abstract int getIconRes();
    public abstract String getPermission();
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, null);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requireActivity throws if the fragment is detached when the result arrives.
        PermissionManager.onRequestPermissionsResult(requireActivity(), requestCode, permissions, grantResults);
    }

    public void requestPermission() {
        PermissionManager.builder()
                .requestCode(999)
                .permission(PermissionNames.of(getPermission()))
                .setShowRationale(true)
                .setRationaleListener(new PermissionRationaleListener() {
                    @Override
                    public void onRationale(final PermissionToken token) {
                        showRationale(token);
                    }
                })
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        // A denied result leaves the button enabled, so the user can click to
                        // request again.
                        if (isGranted) {
                            onPermissionGranted();
                            broadcastPermissionGranted();
                        }
                    }
                })
                .request(getActivity());
    }

    public boolean hasPermission() {
        return PermissionChecker.isGranted(getContext(), PermissionNames.of(getPermission()));
    }

    public void onPermissionGranted() {
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
        grantButton.setEnabled(false);
        grantButton.setText(R.string.permission_granted);
    }

    public void broadcastPermissionGranted() {
        Intent intent = new Intent("PERMISSION_GRANTED_BROADCAST");
        // Same action as the developer-options fragment but with no extra, so receivers must not
        // require one.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a permission granted outside this flow still disables the
        // button, though without a broadcast.
        if (hasPermission()) {
            onPermissionGranted();
        }
    }

    /**
     * progress is meant to run from 0, icon hidden and transparent, to 1, icon in place and
     * opaque.
     */
    public void applyAnimationProgress(float progress) {
        applyIconMargin(progress);
        setIconAlpha(progress);
    }

    private void setIconAlpha(float progress) {
        // Guarded because progress can be applied before onCreateView has bound the icon.
        if (permissionIcon != null) {
            permissionIcon.setAlpha(progress);
        }
    }

    private void applyIconMargin(float progress) {
        if (permissionIcon != null) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) permissionIcon.getLayoutParams();
            // Linear interpolation: at densityDpi 320 hidden is -240 px, so progress 0.5 gives
            // -240 + (0 - -240) * 0.5 = -120 px.
            int margin = hiddenTopMargin + (int) ((expandedTopMargin - hiddenTopMargin) * progress);
            params.topMargin = margin;
            permissionIcon.setLayoutParams(params);
            permissionIcon.requestLayout();
        }
    }

    // Converts dp to px using the system display density.
    public static float dpToPx(float input) {
        // For example, -120 dp at densityDpi 160 stays -120 px, because the scale factor there is
        // 1.
        return Math.round(input * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F));
    }

    private void showRationale(final PermissionRationaleListener.PermissionToken token) {
        // Non-cancelable, so the token always receives an answer from one of the two buttons.
        new AlertDialog.Builder(getContext())
                .setTitle("Permission needed")
                .setMessage("This app realy need to use this permission, you wont to authorize it?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true lets PermissionManager go on to the system request; the other
                        // button passes false.
                        token.continueRequest(true);
                    }
                })
                .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        token.continueRequest(false);
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Other views are ignored even if they share this listener.
        if(v == grantButton) {
            requestPermission();
        }
    }
}
