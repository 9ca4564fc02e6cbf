/*
 * Shows a dialog with a text field for renaming a profile. Once a non-empty name is validated, it
 * posts a RenameProfileEvent on the default EventBus carrying the profile, the typed name and the
 * view position. The buttons are built with empty listeners and get their real handlers in the
 * OnShowListener. That replaces the default close-on-click, so the dialog stays open while the
 * name is empty.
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
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.ui.event.RenameProfileEvent;

import de.greenrobot.event.EventBus;

public class RenameProfileDialogFragment extends DialogFragment {

    private static final String PROFILE_ARGUMENT = "profile";

    private static final String VIEW_POSITION_ARGUMENT = "viewPosition";

    public static RenameProfileDialogFragment newInstance(final Profile profile, int viewPosition) {
        final RenameProfileDialogFragment renameProfileDialogFragment = new RenameProfileDialogFragment();

        final Bundle args = new Bundle();
        args.putParcelable(PROFILE_ARGUMENT, profile);
        args.putInt(VIEW_POSITION_ARGUMENT, viewPosition);
        renameProfileDialogFragment.setArguments(args);

        return renameProfileDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.renameProfileDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Profile profile = getArguments().getParcelable(PROFILE_ARGUMENT);
        final int viewPosition = getArguments().getInt(VIEW_POSITION_ARGUMENT);

        final String title = getString(R.string.renameProfileTitle);
        final String message = getString(R.string.renameProfileMessage);

        // The builder listeners are placeholders. getButton only returns the buttons once the
        // dialog has been set up, which is why the working handlers are attached in onShow.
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

        final int alertDialogMargin = getResources().getDimensionPixelSize(R.dimen.save_reference_point_edittext_margin);
        final EditText editText = new EditText(getActivity());
        // Plain text with sentence capitalisation, so the keyboard starts the name with a capital
        // letter.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Left, right and bottom spacing use save_reference_point_edittext_margin; the top is 0,
        // so the field sits directly under the message.
        alertDialog.setView(editText, alertDialogMargin, 0, alertDialogMargin, alertDialogMargin);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                                                                                            Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard as soon as the dialog appears, so the user can
                // type without tapping the field first.
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Setting the button view's own click listener replaces the AlertDialog handler
                // that dismisses after any press. Dismissal therefore happens only in the
                // non-empty branch below.
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        final String profileName = editText.getText().toString();

                        // A name made only of spaces is not empty for TextUtils.isEmpty, so it is
                        // accepted and posted.
                        if (TextUtils.isEmpty(profileName)) {
                            // The name should not be empty
                            Toast.makeText(getActivity(), getString(R.string.pleaseTypeName), Toast.LENGTH_SHORT).show();
                        } else {
                            final RenameProfileEvent editProfileNameEvent = new RenameProfileEvent(profile, profileName,
                                                                                                   viewPosition);
                            EventBus.getDefault().post(editProfileNameEvent);

                            alertDialog.dismiss();
                        }
                    }
                });

                final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Because this listener replaces the default handler, cancel has to call dismiss
                // explicitly.
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        return alertDialog;
    }
}
