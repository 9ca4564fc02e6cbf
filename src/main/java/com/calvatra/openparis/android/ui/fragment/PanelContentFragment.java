/*
 * Shows a side panel with details for one station, which is passed in as a parcelable argument.
 * Bike stations show free stands and available bikes, auto stations show two terminal counts, and
 * line stations show a table of next-departure intervals that is loaded off the main thread.
 * newInstance stores the station in the arguments, onCreate reads it back, and afterViews picks a
 * fill routine by the station's runtime type once the views are bound. For line stations,
 * getNextSchedules fetches in the background and hands its map to createSchedulesTable on the UI
 * thread. The two click handlers open either a live-schedules dialog built from a URL or a
 * first-and-last-schedules dialog.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.service.LineStationService;
import com.calvatra.openparis.android.ui.component.TextViewRoboto;
import com.calvatra.openparis.android.ui.fragment.dialog.LiveSchedulesDialogFragment;
import com.calvatra.openparis.android.ui.fragment.dialog.MoreSchedulesDialogFragment;
import com.calvatra.openparis.android.utils.BikeStationUtils;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

@EFragment(R.layout.view_panel_content)
public class PanelContentFragment extends Fragment {

	/**
	 * Bundle key that newInstance writes and onCreate reads; if the two used different keys, the
	 * station would come back null.
	 */
	private static final String CURRENT_STATION_ARGUMENT = "currentStation";

	/**
	 * Service that supplies next-schedule intervals and first/last schedules, both looked up by
	 * station id.
	 */
	@Bean
	LineStationService lineStationService;

	@ViewById
	TextView panelLeftSectionTextView;
	@ViewById
	TextView panelRightSectionTextView;
	@ViewById
	TextView panelStationAddress;
	@ViewById
	LinearLayout panelStationInfos;
	@ViewById
	TextView nextTransitTitle;
	@ViewById
	ProgressBar nextTransitProgressBar;
	@ViewById
	LinearLayout nextTransitSchedules;
	@ViewById
	LinearLayout nextTransitMoreLayout;
	@ViewById
	TableRow nextTransitIntervalSchedulesRow;
	@ViewById
	TableRow nextTransitWeekSchedulesRow;
	@ViewById
	TableRow nextTransitSaturdaySchedulesRow;
	@ViewById
	TableRow nextTransitSundaySchedulesRow;

	/**
	 * Restored from the arguments in onCreate. When null, afterViews fills nothing, the
	 * live-schedules click does nothing, and the more-schedules dialog opens with no data.
	 */
	private Station currentStation;

	/**
	 * Instantiates the PanelContentFragment_ subclass rather than this class, so service
	 * injection, view binding and the threading overrides are active. The station travels in the
	 * arguments bundle, which the framework keeps across fragment recreation.
	 */
	public static PanelContentFragment newInstance(Station station) {
		PanelContentFragment fragment = new PanelContentFragment_();

		Bundle args = new Bundle();
		args.putParcelable(CURRENT_STATION_ARGUMENT, station);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are null if setArguments was never called; a bundle without the key, as the
		// builder produces, also leaves currentStation null.
		if (getArguments() != null) {
			currentStation = getArguments().getParcelable(CURRENT_STATION_ARGUMENT);
		}
	}

	@Click
	void nextTransitLiveSchedulesClicked() {
		// Only line stations have live schedules, so taps on bike or auto station panels are
		// ignored.
		if (currentStation != null && currentStation instanceof LineStation) {
			LineStation currentLineStation = (LineStation) currentStation;

			// A null URL means the line has no live-schedule mapping, so a toast is shown instead
			// of the dialog.
			String url = getLineUrl(currentLineStation);
			if (url == null) {
				Toast.makeText(getActivity(), getString(R.string.schedulesNotAvailable), Toast.LENGTH_LONG).show();
			} else {
				showLiveSchedulesDialog(url);
			}
		}
	}

	/**
	 * Builds the live-schedule query from line type, line name, direction and station name. It
	 * returns null for any line type outside the four cases, and for RER lines whose name contains
	 * neither "A" nor "B". Direction 0 maps to "A" and any other value to "R". Spaces in the
	 * station name become hyphens, so "Gare de Lyon" is sent as "Gare-de-Lyon".
	 */
	private String getLineUrl(LineStation currentLineStation) {
		String lineUrl = null;

		String rootUrl = "http://wap.ratp.fr/siv/schedule?service=next";
		String direction;
		if (currentLineStation.getDirection() == 0) {
			direction = "A";
		} else {
			direction = "R";
		}
		String stationName = currentLineStation.getName().replace(" ", "-");

		String lineId;

		switch (currentLineStation.getLine().getLineType()) {
		case SUBWAY:
			// All spaces are removed from the line name, so "Ligne 4" gives lineid "Ligne4".
			lineId = currentLineStation.getLine().getLineName().replace(" ", "");
			lineUrl = rootUrl + "&reseau=metro&lineid=" + lineId + "&directionsens=" + direction
					+ "&referer=station&stationname=" + stationName;
			break;

		case RER:
			// For these lines the direction letter is inverted compared with the other networks,
			// so direction 0 sends "R". The line id replaces "RER " with "R", so "RER A" becomes
			// "RA".
			if (currentLineStation.getLine().getLineName().contains("A")
					|| currentLineStation.getLine().getLineName().contains("B")) {
				if (currentLineStation.getDirection() == 0) {
					direction = "R";
				} else {
					direction = "A";
				}
				lineId = currentLineStation.getLine().getLineName().replace("RER ", "R");

				lineUrl = rootUrl + "&reseau=rer&lineid=" + lineId + "&directionsens=" + direction
						+ "&referer=station&stationname=" + stationName;
			}
			break;

		case BUS:
			// "BUS 38" becomes "B38". Bus queries carry no direction parameter.
			lineId = currentLineStation.getLine().getLineName().replace("BUS ", "B");

			lineUrl = rootUrl + "&reseau=bus&lineid=" + lineId + "&referer=station&stationname=" + stationName;
			break;

		case TRAM:
			// "T " is stripped and "B" is always prepended in the query. A name "T 2" gives "2"
			// and then lineid=B2. A name written "T3" with no space is untouched by the replace,
			// becomes "T3a", and gives lineid=BT3a.
			lineId = currentLineStation.getLine().getLineName().replace("T ", "");

			if (lineId.equals("T3")) {
				lineId = "T3a";
			}

			lineUrl = rootUrl + "&reseau=tram&lineid=B" + lineId + "&directionsens=" + direction
					+ "&referer=station&stationname=" + stationName;
			break;

		default:
			break;
		}

		return lineUrl;
	}

	private void showLiveSchedulesDialog(String url) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("liveSchedulesDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Putting the transaction on the back stack lets the back button reverse it, dismissing
		// the dialog.
		ft.addToBackStack(null);

		// Create and show the dialog.
		LiveSchedulesDialogFragment newFragment = LiveSchedulesDialogFragment.newInstance(url);
		// The tag must match the findFragmentByTag lookup above so that the next call can find and
		// remove this dialog.
		newFragment.show(ft, "liveSchedulesDialog");
	}

	/**
	 * Reads first and last schedules synchronously on the UI thread. Map keys 1, 2 and 3 feed the
	 * weekday, Saturday and Sunday arrays, and the first two entries of each list are copied into
	 * a two-element array. A missing or empty day is passed as null. A non-line station or an
	 * empty map opens the dialog with all three arrays null.
	 */
	@Click
	void moreSchedulesClicked() {
		if (currentStation != null && currentStation instanceof LineStation) {
			Map<Integer, List<String>> firstAndLastSchedules = lineStationService
					.getFirstAndLastSchedules(currentStation.getId());

			if (firstAndLastSchedules != null && !firstAndLastSchedules.isEmpty()) {
				String[] weekSchedules = new String[2];
				String[] saturdaySchedules = new String[2];
				String[] sundaySchedules = new String[2];

				List<String> weekSchedulesList = firstAndLastSchedules.get(1);
				if (weekSchedulesList != null && !weekSchedulesList.isEmpty()) {
					weekSchedules[0] = weekSchedulesList.get(0);
					weekSchedules[1] = weekSchedulesList.get(1);
				} else {
					weekSchedules = null;
				}

				List<String> saturdaySchedulesList = firstAndLastSchedules.get(2);
				if (saturdaySchedulesList != null && !saturdaySchedulesList.isEmpty()) {
					saturdaySchedules[0] = saturdaySchedulesList.get(0);
					saturdaySchedules[1] = saturdaySchedulesList.get(1);
				} else {
					saturdaySchedules = null;
				}

				List<String> sundaySchedulesList = firstAndLastSchedules.get(3);
				if (sundaySchedulesList != null && !sundaySchedulesList.isEmpty()) {
					sundaySchedules[0] = firstAndLastSchedules.get(3).get(0);
					sundaySchedules[1] = firstAndLastSchedules.get(3).get(1);
				} else {
					sundaySchedules = null;
				}

				showMoreSchedulesDialog(weekSchedules, saturdaySchedules, sundaySchedules);
			} else {
				showMoreSchedulesDialog(null, null, null);
			}
		} else {
			showMoreSchedulesDialog(null, null, null);
		}
	}

	/**
	 * Uses the same replace-and-show pattern as showLiveSchedulesDialog but under its own tag, so
	 * the two dialog kinds never remove each other.
	 */
	private void showMoreSchedulesDialog(String[] weekSchedules, String[] saturdaySchedules, String[] sundaySchedules) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("moreSchedulesDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		MoreSchedulesDialogFragment newFragment = MoreSchedulesDialogFragment.newInstance(weekSchedules,
				saturdaySchedules, sundaySchedules);
		newFragment.show(ft, "moreSchedulesDialog");
	}

	/**
	 * Called by the subclass only after every view field is bound, so the fill methods can touch
	 * views. A station of none of the three types leaves the layout as inflated.
	 */
	@AfterViews
	void afterViews() {
		if (currentStation != null) {
			if (currentStation instanceof BikeStation) {
				fillBikeStationData((BikeStation) currentStation);
			} else if (currentStation instanceof AutoStation) {
				fillAutoStationData((AutoStation) currentStation);
			} else if (currentStation instanceof LineStation) {
				fillLineStationData((LineStation) currentStation);
			}
		}
	}

	/**
	 * Shows the info block and hides all next-transit views. A count below 1 gets a dedicated
	 * "none" string instead of a zero plural. Otherwise the count is both the plural selector and
	 * the format argument, so 3 free stands picks the plural form for 3 and prints 3.
	 * BikeStationUtils chooses each background from the station.
	 */
	private void fillBikeStationData(BikeStation station) {
		Resources resources = getResources();
		int numFreeStands;
		int numAvailableBikes;

		panelStationInfos.setVisibility(View.VISIBLE);
		changeNextTransitVisibility(false);

		panelStationAddress.setText(station.getAddress());

		numFreeStands = station.getNumFreeStands();
		numAvailableBikes = station.getNumAvailableBikes();

		if (numFreeStands < 1) {
			panelRightSectionTextView.setText(getString(R.string.noStands));
		} else {
			panelRightSectionTextView.setText(resources.getQuantityString(R.plurals.numFreeStands, numFreeStands, numFreeStands));
		}

		int id = BikeStationUtils.getBackgroundResFromFreeStands(station);
		panelRightSectionTextView.setBackgroundResource(id);

		if (numAvailableBikes < 1) {
			panelLeftSectionTextView.setText(getString(R.string.noBikes));
		} else {
			panelLeftSectionTextView.setText(resources.getQuantityString(R.plurals.numAvailableBikes, numAvailableBikes, numAvailableBikes));
		}

		id = BikeStationUtils.getBackgroundResFromAvailableBikes(station);
		panelLeftSectionTextView.setBackgroundResource(id);
	}

	private void fillAutoStationData(AutoStation station) {
		Resources resources = getResources();
		int quantity;

		panelStationInfos.setVisibility(View.VISIBLE);
		changeNextTransitVisibility(false);

		panelStationAddress.setText(station.getAddress());

		// Zero is replaced by 1 only as the plural selector. The real count is still the format
		// argument, so 0 terminals uses the singular form with the number 0.
		quantity = station.getAutolibPlaces();
		if (quantity == 0) {
			quantity = 1;
		}
		panelLeftSectionTextView.setText(resources.getQuantityString(R.plurals.numAutolibTerminals, quantity,
				station.getAutolibPlaces()));

		// Backgrounds here are fixed drawables rather than chosen from the station's counts.
		panelLeftSectionTextView.setBackgroundResource(R.drawable.img_bikes_full);

		quantity = station.getOtherAutoPlaces();
		if (quantity == 0) {
			quantity = 1;
		}
		panelRightSectionTextView.setText(resources.getQuantityString(R.plurals.numNonAutolibTerminals, quantity,
				station.getOtherAutoPlaces()));

		panelRightSectionTextView.setBackgroundResource(R.drawable.img_stands_full);
	}

	/**
	 * Passing true shows the title and spinner for a pending load; passing false hides all four
	 * views, which the non-line station types use. The schedules and more-layout are GONE in both
	 * branches, and only createSchedulesTable makes them visible.
	 */
	private void changeNextTransitVisibility(boolean firstStepOnly) {
		if (firstStepOnly) {
			nextTransitTitle.setVisibility(View.VISIBLE);
			nextTransitProgressBar.setVisibility(View.VISIBLE);
			nextTransitSchedules.setVisibility(View.GONE);
			nextTransitMoreLayout.setVisibility(View.GONE);
		} else {
			nextTransitTitle.setVisibility(View.GONE);
			nextTransitProgressBar.setVisibility(View.GONE);
			nextTransitSchedules.setVisibility(View.GONE);
			nextTransitMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the info block and shows the title and spinner, then starts the load. getNextSchedules
	 * returns at once because the subclass runs it on a background executor.
	 */
	private void fillLineStationData(LineStation station) {
		panelStationInfos.setVisibility(View.GONE);
		changeNextTransitVisibility(true);

		panelStationAddress.setText(station.getAddress());

		getNextSchedules(station);
	}

	@Background
	protected void getNextSchedules(LineStation lineStation) {
		// The time is captured once, so the hour sent to the service and the interval labels built
		// later come from the same instant.
		DateTime currentDate = new DateTime();
		// Two one-hour intervals are requested. The table reads this many entries from each day's
		// list, and exactly two header labels are created to match.
		int numberOfInterval = 2;

		// Runs off the UI thread. The result maps keys 1, 2 and 3 to lists of integers, one value
		// per interval.
		Map<Integer, List<Integer>> nextSchedules = lineStationService.getNextSchedules(lineStation.getId(), currentDate.getHourOfDay(), numberOfInterval);

		// The subclass override posts this call to the main-thread handler.
		createSchedulesTable(lineStation, nextSchedules, currentDate, numberOfInterval);
	}

	/**
	 * Posted to the UI thread by the generated override. Each row is cleared first, so calling it
	 * again does not stack duplicate cells. A fragment no longer added, because the panel was
	 * closed or the screen left meanwhile, builds nothing.
	 */
	@UiThread
	protected void createSchedulesTable(LineStation lineStation, Map<Integer, List<Integer>> nextSchedules,
			DateTime currentDate, int numberOfInterval) {
		if (!isAdded()) {
			return;
		}
		// Swaps the spinner shown by fillLineStationData for the table and the more-schedules
		// link.
		nextTransitProgressBar.setVisibility(View.GONE);
		nextTransitSchedules.setVisibility(View.VISIBLE);
		nextTransitMoreLayout.setVisibility(View.VISIBLE);

		nextTransitIntervalSchedulesRow.removeAllViews();// clear the layout before adding new
		// views
		createIntervalRow((currentDate.getHourOfDay()) + "h-" + currentDate.plusHours(1).getHourOfDay() + "h", 1);
		createIntervalRow(currentDate.plusHours(1).getHourOfDay() + "h-" + currentDate.plusHours(2).getHourOfDay()
				+ "h", 0);

		nextTransitWeekSchedulesRow.removeAllViews();// clear the layout before adding new views
		// Each day row holds a title cell followed by numberOfInterval cells. A value of 0 shows
		// the not-available text, and any other value is formatted into the interval string, so 4
		// becomes schedulesInterval with argument 4. A missing or empty list fills every cell with
		// not-available.
		createScheduleRowTitle(nextTransitWeekSchedulesRow, getString(R.string.weekPeriod));
		List<Integer> weekSchedules = nextSchedules.get(1);
		if (weekSchedules != null && !weekSchedules.isEmpty()) {
			for (int i = 0; i < numberOfInterval; i++) {
				Integer schedule = weekSchedules.get(i);
				if (schedule == 0) {
					createScheduleRow(nextTransitWeekSchedulesRow, getString(R.string.notAvailable));
				} else {
					createScheduleRow(nextTransitWeekSchedulesRow, getString(R.string.schedulesInterval, schedule));
				}
			}
		} else {
			for (int i = 0; i < numberOfInterval; i++) {
				createScheduleRow(nextTransitWeekSchedulesRow, getString(R.string.notAvailable));
			}
		}

		nextTransitSaturdaySchedulesRow.removeAllViews();// clear the layout before adding new
		// views
		createScheduleRowTitle(nextTransitSaturdaySchedulesRow, getString(R.string.saturdayPeriod));
		// Same layout as the weekday row, reading key 2.
		List<Integer> saturdaySchedules = nextSchedules.get(2);
		if (saturdaySchedules != null && !saturdaySchedules.isEmpty()) {
			for (int i = 0; i < numberOfInterval; i++) {
				Integer schedule = saturdaySchedules.get(i);
				if (schedule == 0) {
					createScheduleRow(nextTransitSaturdaySchedulesRow, getString(R.string.notAvailable));
				} else {
					createScheduleRow(nextTransitSaturdaySchedulesRow,
							getString(R.string.schedulesInterval, schedule));
				}
			}
		} else {
			for (int i = 0; i < numberOfInterval; i++) {
				createScheduleRow(nextTransitSaturdaySchedulesRow, getString(R.string.notAvailable));
			}
		}

		nextTransitSundaySchedulesRow.removeAllViews();// clear the layout before adding new
		// views
		createScheduleRowTitle(nextTransitSundaySchedulesRow, getString(R.string.sundayPeriod));
		// Same layout as the weekday row, reading key 3.
		List<Integer> sundaySchedules = nextSchedules.get(3);
		if (sundaySchedules != null && !sundaySchedules.isEmpty()) {
			for (int i = 0; i < numberOfInterval; i++) {
				Integer schedule = sundaySchedules.get(i);
				if (schedule == 0) {
					createScheduleRow(nextTransitSundaySchedulesRow, getString(R.string.notAvailable));
				} else {
					createScheduleRow(nextTransitSundaySchedulesRow,
							getString(R.string.schedulesInterval, schedule));
				}
			}
		} else {
			for (int i = 0; i < numberOfInterval; i++) {
				createScheduleRow(nextTransitSundaySchedulesRow, getString(R.string.notAvailable));
			}
		}
	}

	/**
	 * Uses half the standard row padding, so the header is more compact than the schedule cells.
	 * Layout params exist only after addView, which is why the column is set after adding. The
	 * cast holds because the parent is a TableRow.
	 */
	private void createIntervalRow(String text, int column) {
		TextViewRoboto intervalRow = new TextViewRoboto(getActivity());
		intervalRow.setText(text);
		intervalRow.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.schedules_row_padding) / 2;
		intervalRow.setPadding(padding, padding, padding, padding);
		intervalRow.setTextColor(getResources().getColor(R.color.text_gray));
		intervalRow.setTextSize(14);
		intervalRow.setTypeface(Typeface.DEFAULT_BOLD);
		nextTransitIntervalSchedulesRow.addView(intervalRow);

		TableRow.LayoutParams params = (TableRow.LayoutParams) intervalRow.getLayoutParams();
		params.column = column;
		intervalRow.setLayoutParams(params);
	}

	/**
	 * The title cell keeps the default gravity and is bold at size 16 with full padding; unlike
	 * schedule cells, it gets no margin or background.
	 */
	private void createScheduleRowTitle(ViewGroup parent, String text) {
		Resources res = getResources();

		TextViewRoboto scheduleRowTitle = new TextViewRoboto(getActivity());
		scheduleRowTitle.setText(text);
		int padding = res.getDimensionPixelSize(R.dimen.schedules_row_padding);
		scheduleRowTitle.setPadding(padding, padding, padding, padding);
		scheduleRowTitle.setTextColor(getResources().getColor(R.color.text_gray));
		scheduleRowTitle.setTextSize(16);
		scheduleRowTitle.setTypeface(Typeface.DEFAULT_BOLD);
		parent.addView(scheduleRowTitle);
	}

	/**
	 * The LinearLayout.LayoutParams cast works because TableRow.LayoutParams extends it. Margins
	 * are set on the left and bottom only, separating cells horizontally and rows vertically.
	 */
	private void createScheduleRow(ViewGroup parent, String text) {
		TextViewRoboto scheduleRow = new TextViewRoboto(getActivity());
		scheduleRow.setText(text);
		scheduleRow.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.schedules_row_padding);
		scheduleRow.setPadding(padding, padding, padding, padding);
		scheduleRow.setTextColor(getResources().getColor(R.color.text_gray));
		scheduleRow.setTextSize(14);
		scheduleRow.setBackgroundColor(getResources().getColor(R.color.gray_light));
		parent.addView(scheduleRow);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scheduleRow.getLayoutParams();
		int margin = getResources().getDimensionPixelSize(R.dimen.schedules_row_margin);
		params.setMargins(margin, 0, 0, margin);
		scheduleRow.setLayoutParams(params);
	}
}
