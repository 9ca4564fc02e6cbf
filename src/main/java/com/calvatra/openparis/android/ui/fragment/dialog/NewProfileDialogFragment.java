/*
 * onCreateDialog builds the alert with empty button listeners, adds an EditText, and sets up the
 * real button handling in an OnShowListener, since getButton only returns the buttons once the
 * dialog is shown. On show it forces the soft keyboard up and replaces each button's click
 * handling. The name goes out on the default EventBus. Nothing is stored in arguments, so
 * newInstance only calls the constructor; onStart sets the window animation.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.ui.event.CreatingProfileEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks for the name of a new profile. Validate posts a CreatingProfileEvent with the name, then
 * closes. An empty name shows a toast and keeps the dialog open.
 */
public class NewProfileDialogFragment extends DialogFragment {

    public static NewProfileDialogFragment newInstance() {
        return new NewProfileDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.newProfileDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String title = getString(R.string.newProfileTitle);
        final String message = getString(R.string.newProfileMessage);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title)
        .setMessage(message).setPositiveButton(getString(R.string.validate), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Specified in DialogInterface.OnShowListener
            }
        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Specified in DialogInterface.OnShowListener
            }
        }).create();

        // The same dimension pads the field on the left, right and bottom, with no top spacing,
        // through setView's spacing overload.
        final int alertDialogMargin = getResources().getDimensionPixelSize(R.dimen.save_reference_point_edittext_margin);
        final EditText editText = new EditText(getActivity());
        // Single-line text with the first letter of each sentence capitalised.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alertDialog.setView(editText, alertDialogMargin, 0, alertDialogMargin, alertDialogMargin);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getActivity() is read when the dialog shows, so the fragment must still be
                // attached then.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                                                                                            Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard without a tap on the field, and it stays open
                // until hidden explicitly.
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                // The buttons' View listeners replace AlertDialog's automatic dismiss, so an empty
                // name keeps the dialog open.
                final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        final String profileName = editText.getText().toString();

                        // Only a zero-length name is rejected: a name of three spaces passes and
                        // is posted as is.
                        if (TextUtils.isEmpty(profileName)) {
                            Toast.makeText(getActivity(), getString(R.string.pleaseTypeName), Toast.LENGTH_SHORT).show();
                        } else {
                            EventBus.getDefault().post(new CreatingProfileEvent(profileName));

                            // Dismiss comes after the post, so the dialog closes only once a name
                            // has been sent.
                            alertDialog.dismiss();
                        }
                    }
                });

                final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Cancel posts nothing and only closes the dialog.
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // DialogFragment shows the returned dialog; the OnShowListener fires then, not here.
        return alertDialog;
    }
}
