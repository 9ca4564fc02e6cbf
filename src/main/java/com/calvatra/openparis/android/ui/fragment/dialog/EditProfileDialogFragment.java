/*
 * Shows a list dialog for one profile: the item at index 0 opens a rename dialog, and any other
 * item posts a DeleteProfileEvent on the default EventBus. newInstance packs the profile and its
 * view position into the fragment arguments, and onCreateDialog reads them back. Both values are
 * then passed into the rename dialog or the delete event, so a subscriber can tell which row to
 * update.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.ui.event.DeleteProfileEvent;

import de.greenrobot.event.EventBus;

public class EditProfileDialogFragment extends DialogFragment {

    private static final String PROFILE_ARGUMENT = "profile";

    private static final String VIEW_POSITION_ARGUMENT = "viewPosition";

    /**
     * Arguments go into a Bundle rather than fields so they survive the system recreating the
     * fragment. That is why the profile is stored with putParcelable.
     */
    public static EditProfileDialogFragment newInstance(final Profile profile, int viewPosition) {
        final EditProfileDialogFragment editProfileDialogFragment = new EditProfileDialogFragment();

        final Bundle args = new Bundle();
        args.putParcelable(PROFILE_ARGUMENT, profile);
        args.putInt(VIEW_POSITION_ARGUMENT, viewPosition);
        editProfileDialogFragment.setArguments(args);

        return editProfileDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() returns null when the fragment is not shown as a dialog, so the window
        // animation is only set when a dialog window exists.
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.editProfileDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Profile profile = getArguments().getParcelable(PROFILE_ARGUMENT);
        final int viewPosition = getArguments().getInt(VIEW_POSITION_ARGUMENT);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.editProfile)
               .setItems(R.array.editProfileOptions, new DialogInterface.OnClickListener() {

                   public void onClick(DialogInterface dialog, final int which) {
                       // Only index 0 of editProfileOptions leads to renaming; every other index,
                       // whatever the array holds, is treated as delete.
                       if (which == 0) {
                           dismiss();
                           showRenameProfileDialog(profile, viewPosition);
                       } else {
                           final DeleteProfileEvent deleteProfileEvent = new DeleteProfileEvent(profile, viewPosition);

                           EventBus.getDefault().post(deleteProfileEvent);
                       }
                   }
               });

        return builder.create();
    }

    private void showRenameProfileDialog(final Profile profile, final int viewPosition) {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Removing any earlier fragment with the same tag in this same transaction keeps at most
        // one rename dialog under that tag. addToBackStack lets Back undo the whole transaction,
        // and show(ft, tag) commits it.
        final Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("renameProfileDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Creates and shows the dialog.
        ft.addToBackStack(null);
        RenameProfileDialogFragment renameProfileDialogFragment = RenameProfileDialogFragment.newInstance(profile,
                                                                                                         viewPosition);
        renameProfileDialogFragment.show(ft, "renameProfileDialog");
    }
}
