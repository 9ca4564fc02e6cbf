/*
 * Carries the Station that was removed, stored in one final public field.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Station;

public class RemoveStationEvent {
    
   public final Station stationRemoved;

public RemoveStationEvent(Station stationRemoved) {
    this.stationRemoved = stationRemoved;
}

}
