/*
 * Subclass that provides what the annotations on PanelContentFragment ask for. It injects the
 * schedule service before onCreate, inflates the layout, and binds every view field and click
 * listener once the view exists, then calls afterViews. It sends getNextSchedules to a background
 * executor and posts createSchedulesTable to the handler. View lookups go through contentView_, so
 * any lookup before onCreateView returns null.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.service.LineStationService_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class PanelContentFragment_
    extends PanelContentFragment
{

    /**
     * Bound to the looper of the thread that constructs the fragment; createSchedulesTable relies
     * on that being the UI thread.
     */
    private Handler handler_ = new Handler();
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        lineStationService = LineStationService_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service is injected before super.onCreate, so it is already set during the
        // superclass's creation steps.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Every field must be bound before afterViews runs, because the fill methods use them
     * directly. Click targets that are absent from the layout are skipped by the null checks.
     */
    private void afterSetContentView_() {
        nextTransitSundaySchedulesRow = ((TableRow) findViewById(R.id.nextTransitSundaySchedulesRow));
        panelRightSectionTextView = ((TextView) findViewById(R.id.panelRightSectionTextView));
        panelStationAddress = ((TextView) findViewById(R.id.panelStationAddress));
        panelLeftSectionTextView = ((TextView) findViewById(R.id.panelLeftSectionTextView));
        nextTransitProgressBar = ((ProgressBar) findViewById(R.id.nextTransitProgressBar));
        nextTransitSchedules = ((LinearLayout) findViewById(R.id.nextTransitSchedules));
        nextTransitIntervalSchedulesRow = ((TableRow) findViewById(R.id.nextTransitIntervalSchedulesRow));
        panelStationInfos = ((LinearLayout) findViewById(R.id.panelStationInfos));
        nextTransitMoreLayout = ((LinearLayout) findViewById(R.id.nextTransitMoreLayout));
        nextTransitSaturdaySchedulesRow = ((TableRow) findViewById(R.id.nextTransitSaturdaySchedulesRow));
        nextTransitWeekSchedulesRow = ((TableRow) findViewById(R.id.nextTransitWeekSchedulesRow));
        nextTransitTitle = ((TextView) findViewById(R.id.nextTransitTitle));
        View view = findViewById(R.id.nextTransitLiveSchedules);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    nextTransitLiveSchedulesClicked();
                }

            }
            );
        }
        view = findViewById(R.id.moreSchedules);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    moreSchedulesClicked();
                }

            }
            );
        }
        ((LineStationService_) lineStationService).afterSetContentView_();
        afterViews();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass does not override onCreateView and so returns null, which means the panel
        // layout is inflated here without attaching it. The stored root backs findViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_panel_content, container, false);
        }
        return contentView_;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Gives the superclass an Activity-like findViewById; it returns null until onCreateView has
     * run.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static PanelContentFragment_.FragmentBuilder_ builder() {
        return new PanelContentFragment_.FragmentBuilder_();
    }

    @Override
    public void createSchedulesTable(final LineStation lineStation, final Map<Integer, List<Integer>> nextSchedules, final DateTime currentDate, final int numberOfInterval) {
        // Any RuntimeException while building the table is logged and dropped instead of crashing
        // the app.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    PanelContentFragment_.super.createSchedulesTable(lineStation, nextSchedules, currentDate, numberOfInterval);
                } catch (RuntimeException e) {
                    Log.e("PanelContentFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void getNextSchedules(final LineStation lineStation) {
        // Runs the service query off the main thread. If it throws, the exception is logged, no
        // table is built, and the spinner stays visible.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    PanelContentFragment_.super.getNextSchedules(lineStation);
                } catch (RuntimeException e) {
                    Log.e("PanelContentFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Produces a fragment with an empty arguments bundle, so currentStation stays null, unlike
     * with newInstance.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public PanelContentFragment build() {
            PanelContentFragment_ fragment_ = new PanelContentFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
