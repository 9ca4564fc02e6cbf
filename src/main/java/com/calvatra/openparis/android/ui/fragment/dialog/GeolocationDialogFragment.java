/*
 * Builds an alert whose message and settings intent action come from the arguments Bundle written
 * by newInstance, so both survive the fragment being recreated. onCreateDialog reads them back,
 * and onStart, which runs once the dialog exists, sets its window animation.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.calvatra.openparis.android.R;

/**
 * Tells why geolocation is unavailable. The positive button opens the settings screen of the given
 * intent action, which the caller has checked can be handled.
 */
public class GeolocationDialogFragment extends DialogFragment {

    private static final String MESSAGE_ARGUMENT = "message";

    private static final String INTENT_ACTION_ARGUMENT = "intentAction";

    /**
     * Use this factory, not the constructor alone: the fragment is recreated with its no-argument
     * constructor, and only the arguments Bundle brings back the message and action.
     */
    public static GeolocationDialogFragment newInstance(String message, String intentAction) {
        final GeolocationDialogFragment geolocationDialogFragment = new GeolocationDialogFragment();

        final Bundle args = new Bundle();
        args.putString(MESSAGE_ARGUMENT, message);
        args.putString(INTENT_ACTION_ARGUMENT, intentAction);
        geolocationDialogFragment.setArguments(args);

        return geolocationDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, so the animation is set
        // only when a dialog exists.
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.geolocationDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String message = getArguments().getString(MESSAGE_ARGUMENT);
        final String intentAction = getArguments().getString(INTENT_ACTION_ARGUMENT);

        // A null negative listener only dismisses the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.geolocationDialogTitle).setMessage(message)
        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // If no activity handles the action, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(intentAction));
            }
        }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
