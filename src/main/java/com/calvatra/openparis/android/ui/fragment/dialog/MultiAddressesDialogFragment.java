/*
 * newInstance puts the places in the arguments Bundle as a parcelable list; onCreateDialog reads
 * them back, shows one row per name, and a tap posts the chosen place on the default EventBus.
 * Picking a row from setItems also dismisses the alert, so no button is needed. onStart sets the
 * window animation once the dialog exists.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.ui.event.SelectMultiAddressesEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lists the places a geocoded address matched, by name. The chosen one is posted as a
 * SelectMultiAddressesEvent and the list closes.
 */
public class MultiAddressesDialogFragment extends DialogFragment {

    private static final String GEOLOCATED_OBJECTS_ARGUMENT = "geolocatedObjects";

    public static MultiAddressesDialogFragment newInstance(final ArrayList<GeolocatedObject> geolocatedObjects) {
        final MultiAddressesDialogFragment multiAddressesDialogFragment = new MultiAddressesDialogFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList(GEOLOCATED_OBJECTS_ARGUMENT, geolocatedObjects);
        multiAddressesDialogFragment.setArguments(args);

        return multiAddressesDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.multiAddressesDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A null list given to newInstance makes size() below throw NullPointerException; an empty
        // list gives a dialog with no rows.
        final ArrayList<GeolocatedObject> geolocatedObjects = getArguments().getParcelableArrayList(GEOLOCATED_OBJECTS_ARGUMENT);

        // names keeps the list's order, so a row's index is its place's index: with three places,
        // tapping the second row posts geolocatedObjects.get(1).
        final String[] names = new String[geolocatedObjects.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = geolocatedObjects.get(i).getName();
        }

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.multiAddressesDialogTitle)
        .setItems(names, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectMultiAddressesEvent(geolocatedObjects.get(which)));
            }
        }).create();
    }
}
