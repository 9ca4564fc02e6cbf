/*
 * Shows each line as a checkable row with the line's icon and color, and posts an
 * AllLinesMenuCheckedChangeEvent on the default EventBus when the user toggles one. getView fills
 * a recycled row at once, then starts two lookups off the UI thread: the line color from
 * LineRouteService, cached in lineColorMap, and whether ProfileService holds a profile for the
 * line, which disables the checkbox. Each lookup ends in a UI-thread step that first checks the
 * view's tag still names its line. setLines swaps the data and empties the color cache but does
 * not call notifyDataSetChanged, so the caller refreshes the list.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.Couple;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.service.LineRouteService;
import com.calvatra.openparis.android.service.ProfileService;
import com.calvatra.openparis.android.ui.event.AllLinesMenuCheckedChangeEvent;
import com.calvatra.openparis.android.utils.StationUtils;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.UiThread;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EBean
public class AllLinesMenuAdapter extends BaseAdapter {

	/**
	 * Holds a row's views so a recycled row skips findViewById; it is stored as the row view's
	 * tag.
	 */
	static class ViewHolder {
		CheckBox lineCheckBox;
		View lineColor;
	}

	/**
	 * Each Couple pairs a line with its checked state; the row's listener writes the new state
	 * into second in place, so getLines returns the current selections.
	 */
	private List<Couple<Line, Boolean>> lines;

	private Context context;

	@Bean
	LineRouteService lineRouteService;

	@Bean
	ProfileService profileService;

	// Cache in memory the line colors for faster drawing. The lookups write it from background
	// threads while getView reads it, so it is synchronized.
	private Map<String, Integer> lineColorMap = Collections.synchronizedMap(new HashMap<String, Integer>());

	public AllLinesMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return lines != null ? lines.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lines != null ? lines.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setLines(List<Couple<Line, Boolean>> lines) {
		this.lines = lines;
		lineColorMap.clear();
	}

	public List<Couple<Line, Boolean>> getLines() {
		return lines;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// Initialisation des holders
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_all_lines_menu,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.lineCheckBox = (CheckBox) convertView
					.findViewById(R.id.lineCheckBox);
			viewHolder.lineColor = convertView.findViewById(R.id.lineColor);

			convertView.setTag(viewHolder);
		} else {
			// Get holder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// L'objet
		final Couple<Line, Boolean> line = lines.get(position);
		final String lineName = line.first.getLineName();

		// Enable checkbox
		viewHolder.lineCheckBox.setEnabled(true);
		// The row's views carry their line, so that a late lookup for the line a recycled row
		// showed before leaves them alone.
		viewHolder.lineCheckBox.setTag(lineName);
		viewHolder.lineColor.setTag(lineName);

		// Compute lineColor
		Integer color = lineColorMap.get(lineName);
		// The map holds three states per line: absent means never looked up, -1 means a lookup was
		// started, and any other value is the parsed color. Only the absent case starts a lookup,
		// so a line is fetched once until setLines clears the map; on -1 the color view is left as
		// the row had it.
		if (color != null && color != -1) {
			viewHolder.lineColor.setBackgroundColor(color);
			viewHolder.lineColor.setVisibility(View.VISIBLE);
		} else if (color == null) {
			// Marking the line before the lookup keeps other rows of the same line from starting a
			// second one.
			lineColorMap.put(lineName, -1);
			viewHolder.lineColor.setVisibility(View.INVISIBLE);
			retrieveLineColor(viewHolder.lineColor, line.first.getLineName());
		}

		// Check if a profile exists for this line
		checkProfiles(viewHolder.lineCheckBox, lineName);

		// Icon
		Drawable lineIcon = StationUtils.getLineIcon(
				context.getResources(), line.first);
		viewHolder.lineCheckBox.setCompoundDrawablesWithIntrinsicBounds(
				lineIcon, null, null, null);

		// Set the checked status without throwing events
		viewHolder.lineCheckBox.setOnCheckedChangeListener(null);
		// The listener is removed first because the old one still holds the Couple of the line
		// this recycled row showed before; setChecked would otherwise write into that Couple and
		// post an event for the wrong line.
		viewHolder.lineCheckBox.setChecked(line.second);
		viewHolder.lineCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						line.second = isChecked;
						EventBus.getDefault().post(
								new AllLinesMenuCheckedChangeEvent(lineName,
										isChecked));
					}
				});

		return convertView;
	}

	@Background
	protected void checkProfiles(CheckBox lineCheckBox, String lineName) {
		// Reached on a background thread through the subclass; getView re-enables the checkbox
		// each time the row is bound, so only a line with a profile ends up disabled.
		boolean exist = profileService.exist(lineName);
		if (exist) {
			disableCheckbox(lineCheckBox, lineName);
		}
	}

	@UiThread
	protected void disableCheckbox(CheckBox checkBox, String lineName) {
		// Drops the result when the row has been rebound to another line meanwhile.
		if (lineName.equals(checkBox.getTag())) {
			checkBox.setEnabled(false);
		}
	}

	@Background
	protected void retrieveLineColor(View lineColor, String lineName) {
		List<LineRoute> lineRoutes = lineRouteService.byLineName(lineName);
		// Takes the first route's color only. If no route comes back or the string doesn't parse,
		// the RuntimeException ends the call, the entry stays -1 and the line is not looked up
		// again until setLines clears the map.
		int color = Color.parseColor(lineRoutes.get(0).getLineColor());

		lineColorMap.put(lineName, color);
		showLineColor(lineColor, lineName, color);
	}

	@UiThread
	protected void showLineColor(View lineColor, String lineName, int color) {
		if (!lineName.equals(lineColor.getTag())) {
			return;
		}
		lineColor.setBackgroundColor(color);
		Animation a = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		lineColor.startAnimation(a);
		lineColor.setVisibility(View.VISIBLE);
	}
}
