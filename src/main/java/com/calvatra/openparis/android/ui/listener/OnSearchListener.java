/*
 * Two callbacks, one for when station-list filtering begins and one for when it finishes.
 */
package com.calvatra.openparis.android.ui.listener;

public interface OnSearchListener {

	public void onFilteringStationsList();

	public void onFilterStationsListFinished();

}
