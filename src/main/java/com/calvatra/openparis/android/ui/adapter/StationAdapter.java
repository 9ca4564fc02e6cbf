/*
 * Feeds a station list with two sources: myPoints, which holds favorites and reference points, and
 * shownStations, which holds pages of stations from AllStationsService. getStationList picks
 * myPoints while there is no search text and it is not empty, and shownStations otherwise. The
 * Filter queries stations by name on a worker thread, then stores the constraint and the result
 * list on the UI thread. getView shows the plain name at once. It then starts a
 * LoadStationDataAsyncTask that works out the icon, the highlighted name, the distance and the
 * favorite flag, and applies them when done. An optional spinner row can be added after the last
 * item.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.service.AllStationsService;
import com.calvatra.openparis.android.service.FavoriteStationService;
import com.calvatra.openparis.android.service.ReferencePointService;
import com.calvatra.openparis.android.ui.listener.OnSearchListener;
import com.calvatra.openparis.android.utils.StationUtils;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.UiThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EBean
public class StationAdapter extends BaseAdapter implements Filterable {

	/**
	 * Page size for station queries: initStations and the filter each fetch at most 50 stations
	 * from offset 0.
	 */
	public static final int NUMBER_LIST_ELEMENTS = 50;

	@Bean
	AllStationsService allStationsService;

	@Bean
	FavoriteStationService favoriteStationService;

	@Bean
	ReferencePointService referencePointService;

	private Context context;

	private Resources resources;

	/**
	 * Reference position for the distance text; fillStationDistance treats -1 in either coordinate
	 * as no known location and hides the distance.
	 */
	private double lat;
	private double lng;

	/**
	 * Keeps at most one decimal, e.g. 1.26 becomes "1.3" and 2.0 becomes "2".
	 */
	private static final DecimalFormat doubleFormat = new DecimalFormat("#.#");

	/**
	 * When true, getCount reports one extra row past the list, which getView draws as a spinner.
	 */
	private boolean displayIndeterminateProgress = false;

	/**
	 * List of elements to display when edittext is empty
	 */
	private List<GeolocatedObject> myPoints = new ArrayList<GeolocatedObject>();

	/**
	 * List of elements to display while using edittext's filter
	 */
	private List<GeolocatedObject> shownStations = new ArrayList<GeolocatedObject>();

	/**
	 * Listener notified when filtering starts and ends
	 */
	private OnSearchListener onSearchListener;

	/**
	 * Last filter of edittext, used to color matching substrings
	 */
	private CharSequence currentConstraint;

	public StationAdapter(Context ctx) {
		super();
		this.context = ctx;
		resources = context.getResources();
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public void initLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Init favorites and reference points
	 * 
	 * @return true if there are no points
	 */
	public boolean initMyPoints() {
		// Favorites come first, then reference points, appended to whatever myPoints already
		// holds.
		List<Station> favorites = favoriteStationService.all();
		List<GeolocatedObject> referencePoints = referencePointService.all();
		myPoints.addAll(favorites);
		myPoints.addAll(referencePoints);

		// The result is the inverse: true only when both services returned nothing, and a refresh
		// is posted only when there is something to show.
		boolean areMyPoints = !myPoints.isEmpty();
		if (areMyPoints) {
			refreshListFromMainThread();
		}
		return !areMyPoints;
	}

	/**
	 * Add a segment of elements to the list of shown elements
	 * 
	 * @param stations
	 *            to add
	 */
	public void addAll(List<Station> stations) {
		// An empty segment triggers no redraw.
		if (!stations.isEmpty()) {
			shownStations.addAll(stations);
			notifyDataSetChanged();
		}
	}

	/**
	 * Init list of potential stations
	 */
	public void initStations() {
		// Fills shownStations with stations 0 to 49; they appear only once myPoints is empty or
		// search text is present.
		shownStations.addAll(allStationsService.all(0,
				NUMBER_LIST_ELEMENTS));
		refreshListFromMainThread();
	}

	/**
	 * Refresh list from main thread
	 */
	@UiThread
	protected void refreshListFromMainThread() {
		// StationAdapter_ overrides this to post the call through a Handler, so background code
		// can call it.
		notifyDataSetChanged();
	}

	/**
	 * Remove station from the list of my points, on the caller's thread, so that the caller's
	 * notifyDataSetChanged shows the change
	 * 
	 * @param station
	 *            station to remove
	 */
	public void removeStation(Station station) {
		myPoints.remove(station);
	}

	/**
	 * Remove reference point from the list of my points
	 * 
	 * @param referencePoint
	 *            reference point to remove
	 */
	public void removeReferencePoint(GeolocatedObject referencePoint) {
		// Like removeStation, this does not notify; if myPoints becomes empty, getStationList
		// switches to shownStations.
		myPoints.remove(referencePoint);
	}

	@Override
	public int getCount() {
		// Example: 50 stations with the spinner shown gives 51.
		int optionalItem = displayIndeterminateProgress ? 1 : 0;
		return getStationList() != null ? getStationList().size()
				+ optionalItem : 0;
	}

	/**
	 * Get list of elements depending on if there is search text
	 * 
	 * @return my points when there is no search text and some exist, shown
	 *         stations otherwise
	 */
	public List<GeolocatedObject> getStationList() {
		// Example: no search text and 3 favorites gives myPoints; search text "gare" gives
		// shownStations even when favorites exist; no search text and no favorites gives
		// shownStations.
		return (TextUtils.isEmpty(currentConstraint) && !myPoints.isEmpty()) ? myPoints
				: shownStations;
	}

	public GeolocatedObject getItem(int position) {
		// Returns null for the spinner row, where position equals the list size and the bound
		// check fails.
		return getStationList() != null
				&& position + 1 <= getStationList().size() ? getStationList()
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the trailing spinner row and type 0 a station row; with two view types,
		// ListView recycles each kind separately, so convertView matches the row's type.
		return position >= getStationList().size() ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The spinner row cannot be clicked.
		return position < getStationList().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View element = convertView;
		if (getItemViewType(position) == 1) {
			element = createIndeterminateProgressView(convertView, parent);
		} else {
			ViewHolder viewHolder;
			if (convertView == null) {
				element = LayoutInflater.from(context).inflate(
						R.layout.adapter_station_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.stationIcon = (ImageView) element
						.findViewById(R.id.stationIcon);
				viewHolder.stationName = (TextView) element
						.findViewById(R.id.stationName);
				viewHolder.stationFavorite = (ImageView) element
						.findViewById(R.id.stationFavorite);
				viewHolder.stationDistance = (TextView) element
						.findViewById(R.id.stationDistance);
				element.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) element.getTag();
			}

			// A recycled row may still run a task for its old position; after cancel, AsyncTask
			// skips onPostExecute, so stale data is not written over the new row.
			if (viewHolder.loadStationDataAsyncTask != null) {
				viewHolder.loadStationDataAsyncTask.cancel(true);
				viewHolder.loadStationDataAsyncTask = null;
			}

			GeolocatedObject geolocatedStation = getItem(position);

			// The plain name and a blank distance show at once, with the favorite mark hidden,
			// until the task finishes.
			CharSequence stationName = geolocatedStation.getName();

			viewHolder.stationName.setText(stationName);
			viewHolder.stationFavorite.setVisibility(View.GONE);
			viewHolder.stationDistance.setText("");

			// The task takes the item and this holder, in that order, and fills the holder's views
			// later.
			viewHolder.loadStationDataAsyncTask = new LoadStationDataAsyncTask()
					.execute(geolocatedStation, viewHolder);
		}
		return element;
	}

	private View createIndeterminateProgressView(View convertView,
			ViewGroup parent) {
		// The spinner layout is built only once; a recycled type-1 view is returned unchanged.
		if (convertView == null) {
			FrameLayout progressLayout = new FrameLayout(context);
			progressLayout.setForegroundGravity(Gravity.CENTER);
			progressLayout.setPadding(10, 10, 10, 10);
			ProgressBar progressBar = new ProgressBar(context);
			progressLayout.addView(progressBar);
			convertView = progressLayout;
		}
		return convertView;
	}

	/**
	 * Color search term on strings
	 * 
	 * @param stationName
	 *            text in which to color the search terms
	 */
	private CharSequence colorSearchedSubstring(CharSequence stationName) {
		SpannableString sp = new SpannableString(stationName);
		// Example: constraint "gare nord" and name "Gare du Nord" split into "gare" and "nord",
		// which color ranges 0-4 and 8-12; only the first match of each term is colored.
		String[] constraints = currentConstraint.toString().toLowerCase()
				.trim().split(" ");
		for (String constraint : constraints) {
			int startIndex = stationName.toString().toLowerCase()
					.indexOf(constraint);
			if (startIndex != -1) {
				int endIndex = startIndex + constraint.length();
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.ebiz)), startIndex, endIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sp;
	}

	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * currentConstraint and shownStations change only on the UI thread.
	 */
	private Filter filter = new Filter() {

		private Locale locale = Locale.getDefault();

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			currentConstraint = constraint;
			// Replaces the list with the one built in performFiltering rather than changing the
			// old one.
			shownStations = (List<GeolocatedObject>) results.values;
			notifyDataSetChanged();
			if (onSearchListener != null) {
				onSearchListener.onFilterStationsListFinished();
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// This listener call happens on the filter's worker thread.
			if (onSearchListener != null) {
				onSearchListener.onFilteringStationsList();
			}
			FilterResults results = new FilterResults();
			List<GeolocatedObject> stagingFilteredStations = new ArrayList<GeolocatedObject>();
			// Empty search text returns the same first page as initStations, and getStationList
			// shows myPoints instead if any exist.
			if (TextUtils.isEmpty(constraint)) {
				stagingFilteredStations.addAll(allStationsService.all(0,
						NUMBER_LIST_ELEMENTS));
			} else {
				// Lowercased with the default locale taken when the filter was created, then
				// passed to byName with offset 0 and limit 50.
				String pattern = constraint.toString().toLowerCase(locale);
				List<Station> stationFiltered = allStationsService.byName(
						pattern, 0, NUMBER_LIST_ELEMENTS);
				stagingFilteredStations.addAll(stationFiltered);
			}
			results.count = stagingFilteredStations.size();
			results.values = stagingFilteredStations;
			return results;
		}
	};

	/**
	 * Kept as the row's tag: caches the view lookups and holds the row's current load task so it
	 * can be cancelled when the row is recycled.
	 */
	static class ViewHolder {
		ImageView stationIcon;
		TextView stationName;
		ImageView stationFavorite;
		TextView stationDistance;
		AsyncTask<Object, Void, StationTaskHolder> loadStationDataAsyncTask;
	}

	/**
	 * Params must be a GeolocatedObject followed by its ViewHolder; icon lookup, favorite check
	 * and highlighting run off the main thread, and onPostExecute writes the results to the views
	 * on the UI thread.
	 */
	private class LoadStationDataAsyncTask extends
			AsyncTask<Object, Void, StationTaskHolder> {

		private ImageView stationIcon;
		private TextView stationName;
		private ImageView stationFavorite;
		private TextView stationDistance;

		@Override
		protected StationTaskHolder doInBackground(Object... params) {
			GeolocatedObject geolocatedStation = (GeolocatedObject) params[0];
			ViewHolder viewHolder = (ViewHolder) params[1];

			// The views are kept in fields because onPostExecute receives only the result.
			stationIcon = viewHolder.stationIcon;
			stationName = viewHolder.stationName;
			stationFavorite = viewHolder.stationFavorite;
			stationDistance = viewHolder.stationDistance;

			StationTaskHolder result = new StationTaskHolder();
			result.stationIcon = searchStationIcon(geolocatedStation);
			result.stationName = fillStationName(geolocatedStation);
			result.stationDistance = fillStationDistance(geolocatedStation);
			result.isFavorite = isFavoriteStation(geolocatedStation);

			return result;
		}

		@Override
		protected void onPostExecute(StationTaskHolder result) {
			// Replaces the plain name with the highlighted one.
			stationName.setText(result.stationName);
			stationIcon.setImageDrawable(result.stationIcon);
			stationFavorite.setVisibility(result.isFavorite ? View.VISIBLE
					: View.GONE);

			CharSequence distance = result.stationDistance;
			// A null distance means no known location, so the distance view is hidden.
			if (distance != null) {
				stationDistance.setVisibility(View.VISIBLE);
				stationDistance.setText(distance);
			} else {
				stationDistance.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Carries the computed values from the background step to onPostExecute.
	 */
	private static class StationTaskHolder {
		// Drawable to set on the ImageView of the station icon
		public Drawable stationIcon;

		// CharSequence to set on the TextView of the station name
		public CharSequence stationName;

		// CharSequence to set on the TextView of the station distance
		public CharSequence stationDistance;

		// Whether the station is a saved favorite
		public boolean isFavorite;
	}

	/**
	 * Only Station instances are checked against saved favorites; any other object returns false.
	 */
	private boolean isFavoriteStation(GeolocatedObject geolocatedStation) {
		if (geolocatedStation instanceof Station) {
			Station station = (Station) geolocatedStation;
			if (favoriteStationService.isSaved(station)) {
				return true;
			}
		}
		return false;
	}

	private CharSequence fillStationDistance(GeolocatedObject geolocatedStation) {
		CharSequence distance = null;
		// Example: a distance of 0.15 shows the myLocation string, and 1.26 shows
		// approximateDistance with "1.3".
		if (lat != -1 && lng != -1) {
			double geolocatedObjectDistance = geolocatedStation
					.getDistanceToGeolocatedObject(lat, lng);
			if (geolocatedObjectDistance < 0.2) {
				distance = context.getString(R.string.myLocation);
			} else {
				distance = context.getString(R.string.approximateDistance,
						doubleFormat.format(geolocatedObjectDistance));
			}
		}
		return distance;
	}

	private CharSequence fillStationName(GeolocatedObject geolocatedStation) {
		CharSequence stationName = geolocatedStation.getName();
		// Highlighting applies only while search text exists.
		if (!TextUtils.isEmpty(currentConstraint)) {
			stationName = colorSearchedSubstring(stationName);
		}
		return stationName;
	}

	/**
	 * Stations get their icon from StationUtils; any other object gets the reference point
	 * drawable.
	 */
	private Drawable searchStationIcon(GeolocatedObject geolocatedStation) {
		Drawable stationIcon;
		if (geolocatedStation instanceof Station) {
			Station station = (Station) geolocatedStation;
			stationIcon = StationUtils.getStationIcon(resources, station);
		} else {
			stationIcon = resources.getDrawable(R.drawable.ic_reference_point);
		}
		return stationIcon;
	}

	public Filter getFilter() {
		return filter;
	}

	public GeolocatedObject getFirstResult() {
		// Reads whichever list is active; the spinner row is never returned.
		return getStationList().size() > 0 ? getStationList().get(0) : null;
	}

	public boolean hasFavorite() {
		// True when myPoints holds any favorite or reference point.
		return !myPoints.isEmpty();
	}

	public void showIndeterminateProgress(boolean show) {
		// Notifies only on a real change, which adds or removes the spinner row.
		if (show != displayIndeterminateProgress) {
			displayIndeterminateProgress = show;
			notifyDataSetChanged();
		}
	}
}
