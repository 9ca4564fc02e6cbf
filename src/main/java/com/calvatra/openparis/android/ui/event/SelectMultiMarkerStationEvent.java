/*
 * Carries the stations selected among multiple markers; the list is kept as passed, not copied.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Station;

import java.util.ArrayList;

public class SelectMultiMarkerStationEvent {
    
   public final ArrayList<Station> selectedStations;

public SelectMultiMarkerStationEvent(ArrayList<Station> selectedStations) {
    this.selectedStations = selectedStations;
}

}
