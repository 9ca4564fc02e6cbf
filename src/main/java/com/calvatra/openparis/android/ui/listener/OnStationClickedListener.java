/*
 * Click callbacks that receive either a single selected Station or a list of selected Stations.
 */
package com.calvatra.openparis.android.ui.listener;

import com.calvatra.openparis.android.model.Station;

import java.util.ArrayList;

public interface OnStationClickedListener {

	public void onStationSelected(Station station);
	
	public void onStationsSelected(ArrayList<Station> stationsList);

}
