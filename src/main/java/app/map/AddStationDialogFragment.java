/*
 * Shows a dialog for entering a station name that either creates a new Favorite or renames an
 * existing one. newInstance stores the favorite's id in the fragment arguments. getSelectedStation
 * looks that id up in FavoriteStore.instance on each call, and a null result means create mode.
 * onCreateDialog prefills the name when editing and, once the dialog is shown, hands the positive
 * button to onClick so the name is validated before closing. A valid name is posted on
 * FavoriteStore.eventBus as an UPDATE_STATION or CREATE_STATION StationEvent for subscribers to
 * apply.
 */
package app.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melnerex.hideyourgps.R;

import app.model.Favorite;
import app.model.FavoriteStore;
import app.model.StationEvent;

public class AddStationDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_STATION_ID = "ARG_STATION_ID";

    /**
     * Returns null when there are no arguments or no id key, which is the create case; otherwise
     * the mode depends on what getById returns for the stored id.
     */
    private Favorite getSelectedStation() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_STATION_ID)) {
            return null;
        }

        long favoriteId = args.getLong(ARG_STATION_ID);

        return FavoriteStore.instance.getById(favoriteId);
    }

    // Route the positive button through onClick so the dialog stays open on invalid input.
    private void onDialogShown(AlertDialog dialog, DialogInterface d) {
        // getButton only returns the button once the dialog has been shown, which is why this runs
        // from the show listener and not in onCreateDialog.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);
    }

    public static AddStationDialogFragment newInstance(Favorite selected) {
        AddStationDialogFragment fragment = new AddStationDialogFragment();

        Bundle args = new Bundle();
        // selected is dereferenced here, so this factory always yields edit mode; a null selection
        // throws instead of falling back to create.
        args.putLong(ARG_STATION_ID, selected.getId());

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_add_object, null);

        Favorite selected = getSelectedStation();

        boolean isEdit = selected != null;
        if (isEdit) {
            EditText nameInput = view.findViewById(R.id.station_name);
            nameInput.setText(selected.getName());
        }

        int titleResId = isEdit ? R.string.edit_object : R.string.add_object;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResId)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        // final so the show-listener lambda below can capture the same dialog it will wire up.
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(d -> onDialogShown(dialog, d));

        return dialog;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = getDialog();
        EditText nameInput = dialog.findViewById(R.id.station_name);

        String name = nameInput.getText().toString();
        boolean invalid = false;

        // Only an empty string is rejected; a name of spaces passes and the dialog closes.
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.invalid_name));
            invalid = true;
        }

        if (invalid)
            return;

        // Looked up again instead of reusing the one from onCreateDialog, so the mode is decided
        // from the arguments at click time.
        Favorite selected = getSelectedStation();

        StationEvent event;

        if (selected != null) {
            selected.setName(name);
            event = new StationEvent(StationEvent.Type.UPDATE_STATION, selected);
        } else {
            selected = new Favorite();
            selected.setName(name);
            event = new StationEvent(StationEvent.Type.CREATE_STATION, selected);
        }

        FavoriteStore.eventBus.post(event);

        // Dismissed only after the event is posted, and never on the invalid path above.
        dialog.dismiss();
    }
}
