/*
 * Shows a dialog for naming a reference point at the given coordinates and pre-fills the name with
 * the nearest known station when one is close enough. onCreateDialog builds the dialog and starts
 * retrieveNearestStation, which asks the auto, bike and line station services for their nearest
 * station on a background thread. It keeps the closest of those results and hands its name to
 * showNearestStationName, which writes it into the field on the handler's thread. The OK button
 * posts a ValidateReferencePointDialogEvent with the typed text and the coordinates.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.service.AutoStationService_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.ui.event.ValidateReferencePointDialogEvent;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SaveReferencePointDialogFragment extends DialogFragment {

    private static final String LAT_ARGUMENT = "lat";

    private static final String LNG_ARGUMENT = "lng";

    /**
     * Created in the constructor, so it posts to the thread that built the fragment, normally the
     * main thread. The background lookup uses it to reach the EditText.
     */
    private Handler handler;

    public SaveReferencePointDialogFragment() {
        handler = new Handler();
    }

    /**
     * The coordinates go into the arguments so onCreateDialog can read them back after the
     * fragment is recreated.
     */
    public static SaveReferencePointDialogFragment newInstance(final double lat, final double lng) {
        final SaveReferencePointDialogFragment saveReferencePointDialogFragment = new SaveReferencePointDialogFragment();

        final Bundle args = new Bundle();
        args.putDouble(LAT_ARGUMENT, lat);
        args.putDouble(LNG_ARGUMENT, lng);
        saveReferencePointDialogFragment.setArguments(args);

        return saveReferencePointDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.saveReferencePointDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Read once here. The same values are captured by the OK handler and by the background
        // lookup.
        final double lat = getArguments().getDouble(LAT_ARGUMENT);
        final double lng = getArguments().getDouble(LNG_ARGUMENT);
        final String title = getString(R.string.saveReferencePointTitle);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title)
        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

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
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alertDialog.setView(editText, alertDialogMargin, alertDialogMargin, alertDialogMargin, alertDialogMargin);

        // Started before the dialog is shown, so the lookup may finish before or after the user
        // starts typing; showNearestStationName copes with both.
        retrieveNearestStation(editText, lat, lng);

        // Button handlers set through the builder would dismiss on any press. Replacing the button
        // views' listeners once the dialog is shown leaves dismissal to the code here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                                                                                            Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // The text is sent as typed, empty or not, together with the original
                        // coordinates. This handler does not dismiss the dialog itself.
                        final ValidateReferencePointDialogEvent validateReferencePointDialogEvent = new ValidateReferencePointDialogEvent(
                                                                                                                                          editText.getText().toString(),
                                                                                                                                          lat, lng);
                        EventBus.getDefault().post(validateReferencePointDialogEvent);
                    }
                });

                final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Cancel dismisses explicitly because this listener replaced its default
                        // handler.
                        alertDialog.dismiss();
                    }
                });
            }
        });

        return alertDialog;
    }

    private void retrieveNearestStation(final EditText editText, final double lat, final double lng) {
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    // Each service is asked separately, and a null result is simply left out of
                    // the candidate list.
                    List<Station> nearestStations = new ArrayList<Station>();

                    final AutoStationService_ autoStationService_ = AutoStationService_.getInstance_(getActivity());
                    final AutoStation nearestAutoStation = autoStationService_.getNearestStation(lat, lng);

                    final BikeStationService_ bikeStationService_ = BikeStationService_.getInstance_(getActivity());
                    final BikeStation nearestBikeStation = bikeStationService_.getNearestStation(lat, lng);

                    final LineStationService_ lineStationService_ = LineStationService_.getInstance_(getActivity());
                    final LineStation nearestLineStation = lineStationService_.getNearestStation(lat, lng);

                    if (nearestAutoStation != null) {
                        nearestStations.add(nearestAutoStation);
                    }

                    if (nearestBikeStation != null) {
                        nearestStations.add(nearestBikeStation);
                    }

                    if (nearestLineStation != null) {
                        nearestStations.add(nearestLineStation);
                    }

                    // Keep only the station nearest to the reference point
                    nearestStations = DistanceUtils.getNearestStations(lat, lng, nearestStations, 1);

                    // Both null and empty are checked, so having no candidates, or no result from
                    // DistanceUtils, ends without a suggestion.
                    if (nearestStations != null && !nearestStations.isEmpty()) {
                        final Station nearestStation = nearestStations.get(0);

                        // Example: if the line station is the closest of the three, at a computed
                        // distance of 0.4, its name is suggested. At 1.0 or more the field is left
                        // alone. The units are whatever DistanceUtils returns.
                        double distance = DistanceUtils.getDistanceBetweenTwoCoordinates(lat, lng,
                                                                                         nearestStation.getLat(),
                                                                                         nearestStation.getLng());

                        // Suggest the station name only if the station is close enough
                        if (distance < 1.0) {
                            showNearestStationName(editText, nearestStation.getName());
                        }
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the services or the distance code is logged, and the
                    // field stays as it is.
                    LogWrapper.error(getClass(), "A runtime exception was thrown while executing code in a runnable",
                                     e);
                }
            }
        });
    }

    private void showNearestStationName(final EditText editText, final String stationName) {
        // A null activity means the fragment is no longer attached, so no update is posted.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            handler.post(new Runnable() {

                public void run() {
                    try {
                        // Display the nearest station name only if the user
                        // hasn't started writing anything
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            // Example: if the user typed "Home" before the lookup finished, the
                            // field is not empty and the suggestion is dropped.
                            editText.setText(stationName);
                            // Puts the cursor after the suggested name, so typing appends to it
                            // instead of inserting at the start.
                            editText.setSelection(stationName.length());
                        }
                    } catch (RuntimeException e) {
                        LogWrapper.error(getClass(),
                                         "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            });
        }
    }
}
