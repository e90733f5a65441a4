/*
 * Receives the result of the reverse geocoding that AutoSearchActivity starts after a mock
 * location is set. It writes the found address, or a failure text, into the shared
 * LastLocation.address.
 */
package com.melnerex.hideyourgps.activity;

import android.location.Address;

import com.melnerex.hideyourgps.R;

import java.util.List;

import app.location.AppState;

import app.mocklocation.AddressLocator;

import app.mocklocation.LastLocation;

import util.ToastHelper;

class AddressLookupCallback implements AddressLocator.AddressCallback {
    final AutoSearchActivity activity;

    AddressLookupCallback(AutoSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        LastLocation.address = AppState.INSTANCE.getActivity().getString(R.string.failed_to_define_address);
    }

    @Override
    public void onResult(List<Address> addresses) {
        // Takes the first line of the first address, so it needs at least one entry in the list.
        LastLocation.address = addresses.get(0).getAddressLine(0);
        ToastHelper.show(activity, activity.getResources().getString(R.string.mock_location_success), R.drawable.icon_globe);
        // History is written only on success and after the address is set, so every row carries
        // the new address.
        activity.saveAddressHistory();
    }
}
