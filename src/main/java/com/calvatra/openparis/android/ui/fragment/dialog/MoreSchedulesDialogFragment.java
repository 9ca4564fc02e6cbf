/*
 * Shows a dialog with the first and last schedule texts for weekdays, Saturdays and Sundays.
 * newInstance stores the three string arrays as arguments, and onCreateDialog inflates
 * dialog_more_schedules. It then has fillSchedules write the arrays into that layout's text views
 * and places the view in an AlertDialog with the same margin on every side. A null array leaves
 * that day's views as the layout defines them.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvatra.openparis.android.R;

public class MoreSchedulesDialogFragment extends DialogFragment {

    private static final String WEEK_SCHEDULES_ARGUMENT = "week_schedules";

    private static final String SATURDAY_SCHEDULES_ARGUMENT = "saturday_schedules";

    private static final String SUNDAY_SCHEDULES_ARGUMENT = "sunday_schedules";

    /**
     * Each non-null array is read at index 0 as the first schedule and index 1 as the last, so it
     * needs at least two entries; any further entries are ignored.
     */
    public static MoreSchedulesDialogFragment newInstance(String[] weekSchedules, String[] saturdaySchedules,
                                                          String[] sundaySchedules) {
        final MoreSchedulesDialogFragment moreSchedulesDialogFragment = new MoreSchedulesDialogFragment();

        final Bundle args = new Bundle();
        args.putStringArray(WEEK_SCHEDULES_ARGUMENT, weekSchedules);
        args.putStringArray(SATURDAY_SCHEDULES_ARGUMENT, saturdaySchedules);
        args.putStringArray(SUNDAY_SCHEDULES_ARGUMENT, sundaySchedules);
        moreSchedulesDialogFragment.setArguments(args);

        return moreSchedulesDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.multiMarkerDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getString(R.string.moreSchedulesDialogTitle);
        final String[] weekSchedules = getArguments().getStringArray(WEEK_SCHEDULES_ARGUMENT);
        final String[] saturdaySchedules = getArguments().getStringArray(SATURDAY_SCHEDULES_ARGUMENT);
        final String[] sundaySchedules = getArguments().getStringArray(SUNDAY_SCHEDULES_ARGUMENT);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the dialog attaches the view itself when setView is
        // called below.
        final View view = inflater.inflate(R.layout.dialog_more_schedules, null);

        fillSchedules(view, weekSchedules, saturdaySchedules, sundaySchedules);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);

        // The view is set on the built dialog rather than on the builder because this setView
        // overload takes four pixel spacings. Here all four are schedules_row_margin.
        final AlertDialog dialog = builder.create();
        final int margin = getResources().getDimensionPixelSize(R.dimen.schedules_row_margin);
        dialog.setView(view, margin, margin, margin, margin);

        return dialog;
    }

    private void fillSchedules(View view, String[] weekSchedules, String[] saturdaySchedules, String[] sundaySchedules) {
        // Example: weekSchedules {"5:30", "0:40"} puts "5:30" in week_first_schedule and "0:40" in
        // week_last_schedule. A one-element array throws ArrayIndexOutOfBoundsException at the
        // second read.
        if (weekSchedules != null) {
            final TextView weekFirstSchedule = (TextView) view.findViewById(R.id.week_first_schedule);
            weekFirstSchedule.setText(weekSchedules[0]);
            final TextView weekLastSchedule = (TextView) view.findViewById(R.id.week_last_schedule);
            weekLastSchedule.setText(weekSchedules[1]);
        }

        if (saturdaySchedules != null) {
            final TextView saturdayFirstSchedule = (TextView) view.findViewById(R.id.saturday_first_schedule);
            saturdayFirstSchedule.setText(saturdaySchedules[0]);
            final TextView saturdayLastSchedule = (TextView) view.findViewById(R.id.saturday_last_schedule);
            saturdayLastSchedule.setText(saturdaySchedules[1]);
        }

        if (sundaySchedules != null) {
            final TextView sundayFirstSchedule = (TextView) view.findViewById(R.id.sunday_first_schedule);
            sundayFirstSchedule.setText(sundaySchedules[0]);
            final TextView sundayLastSchedule = (TextView) view.findViewById(R.id.sunday_last_schedule);
            sundayLastSchedule.setText(sundaySchedules[1]);
        }
    }
}
