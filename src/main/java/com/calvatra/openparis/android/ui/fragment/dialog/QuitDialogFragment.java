/*
 * onCreateDialog builds a two-button alert: the quit button posts a QuitEvent on the default
 * EventBus, and the cancel button has a null listener. Both buttons close the dialog, since
 * AlertDialog dismisses after a button click whether or not a listener is set. The fragment takes
 * no arguments, so newInstance only calls the constructor; onStart sets the window animation once
 * the dialog exists.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.ui.event.QuitEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks before leaving. Confirming posts a QuitEvent; cancelling only closes the dialog.
 */
public class QuitDialogFragment extends DialogFragment {

    public static QuitDialogFragment newInstance() {
        return new QuitDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.quitDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.quitDialogTitle)
        .setMessage(R.string.quitDialogMessage).setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new QuitEvent());
            }
        }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
