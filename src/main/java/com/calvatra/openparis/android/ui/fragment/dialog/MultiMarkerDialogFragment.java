/*
 * Shows a title-less dialog that lets the user choose among several stations sharing one map
 * marker. onCreateView groups the stations from the arguments by the key getStationKey builds and
 * adds one icon row per group. Tapping a row posts the whole group as a
 * SelectMultiMarkerStationEvent and closes the dialog. For line stations, retrieveLineColor looks
 * up the line colour on a background thread, and showLineColor posts it back through the handler
 * to fade in the row's colour strip.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.service.LineRouteService_;
import com.calvatra.openparis.android.ui.event.SelectMultiMarkerStationEvent;
import com.calvatra.openparis.android.utils.StationUtils;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiMarkerDialogFragment extends DialogFragment {

    private static final String STATION_LIST_ARGUMENT = "stations_list";

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment,
     * normally the main thread where views may be touched.
     */
    private Handler handler;

    public MultiMarkerDialogFragment() {
        handler = new Handler();
    }

    public static MultiMarkerDialogFragment newInstance(final ArrayList<Station> stationsList) {
        final MultiMarkerDialogFragment multiMarkerDialogFragment = new MultiMarkerDialogFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList(STATION_LIST_ARGUMENT, stationsList);
        multiMarkerDialogFragment.setArguments(args);

        return multiMarkerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which happens after onCreate;
        // setting it here removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.multiMarkerDialog);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The list has to be in the arguments, as newInstance puts it; a null list would throw in
        // the loop below.
        final ArrayList<Station> stationsList = getArguments().getParcelableArrayList(STATION_LIST_ARGUMENT);
        // Groups the stations by type (and by line and direction for line stations)
        Map<String, ArrayList<Station>> stationsMap = new HashMap<String, ArrayList<Station>>();

        for (Station station : stationsList) {
            String stationKey = getStationKey(station);
            ArrayList<Station> stations = stationsMap.get(stationKey);

            if (stations != null) {
                stations.add(station);
            } else {
                stations = new ArrayList<Station>();
                stations.add(station);
                stationsMap.put(stationKey, stations);
            }
        }

        final View dialogMultiMarkerView = inflater.inflate(R.layout.dialog_multi_marker, container);
        LinearLayout markerContainer = (LinearLayout) dialogMultiMarkerView.findViewById(R.id.scrollViewLayout);

        // HashMap iteration order is unspecified, so rows need not follow the order of the input
        // list.
        for (String key : stationsMap.keySet()) {
            final ArrayList<Station> stations = stationsMap.get(key);
            // The first station of a group stands for the whole group: it chooses the icon and,
            // for line stations, the line whose colour is fetched.
            final Station station = stations.get(0);

            final View markerView = View.inflate(getActivity(), R.layout.view_multi_marker_dialog, null);
            ImageButton markerImageButton = (ImageButton) markerView.findViewById(R.id.markerImageButton);
            markerImageButton.setImageDrawable(StationUtils.getStationIcon(getResources(), station));

            markerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener captures the group list, so the event carries every station in
                    // the tapped group, not only the one whose icon is shown.
                    final SelectMultiMarkerStationEvent selectMultiMarkerStationEvent = new SelectMultiMarkerStationEvent(
                                                                                                                         stations);
                    EventBus.getDefault().post(selectMultiMarkerStationEvent);

                    dismiss();
                }
            });

            final View markerColor = markerView.findViewById(R.id.markerColor);
            // INVISIBLE keeps the strip's space in the layout, so a row does not shift when its
            // colour arrives later. Non-line stations keep it hidden.
            markerColor.setVisibility(View.INVISIBLE);

            // Only line stations have a line color
            if (station instanceof LineStation) {
                retrieveLineColor(markerColor, ((LineStation) station).getLine().getLineName());
            }

            markerContainer.addView(markerView);
        }

        return dialogMultiMarkerView;
    }

    private String getStationKey(Station station) {
        // Any station that is not one of the three checked types gets the empty key, so all such
        // stations fall into one shared group.
        String key = "";

        if (station instanceof AutoStation) {
            key = "autoStation";
        } else if (station instanceof BikeStation) {
            key = "bikeStation";
        } else if (station instanceof LineStation) {
            LineStation lineStation = (LineStation) station;
            // Line stations are split by line name and direction, joined with an underscore, so
            // one line in two directions gives two rows.
            key = lineStation.getLine().getLineName() + "_" + lineStation.getDirection();
        }

        return key;
    }

    private void retrieveLineColor(final View lineColor, final String lineName) {
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    // An empty route list, or a colour string Color.parseColor cannot read, throws
                    // a RuntimeException. It is logged here, and the strip stays invisible.
                    final LineRouteService_ lineRouteService_ = LineRouteService_.getInstance_(getActivity());
                    final List<LineRoute> lineRouteList = lineRouteService_.byLineName(lineName);
                    final LineRoute lineRoute = lineRouteList.get(0);
                    int color = Color.parseColor(lineRoute.getLineColor());

                    showLineColor(lineColor, color);
                } catch (RuntimeException e) {
                    LogWrapper.error(getClass(), "A runtime exception was thrown while executing code in a runnable",
                                     e);
                }
            }
        });
    }

    private void showLineColor(final View lineColor, final int color) {
        // A null activity means the fragment was detached while the lookup ran, so nothing is
        // posted to its views.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            handler.post(new Runnable() {

                public void run() {
                    try {
                        lineColor.setBackgroundColor(color);

                        lineColor.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                        lineColor.setVisibility(View.VISIBLE);
                    } catch (RuntimeException e) {
                        LogWrapper.error(getClass(),
                                         "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            });
        }
    }
}
