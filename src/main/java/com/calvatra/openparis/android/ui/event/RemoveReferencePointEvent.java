/*
 * Carries the GeolocatedObject that was removed as a reference point, stored in one final public
 * field.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.GeolocatedObject;

public class RemoveReferencePointEvent {
    
   public final GeolocatedObject referencePointRemoved;

public RemoveReferencePointEvent(GeolocatedObject referencePointRemoved) {
    this.referencePointRemoved = referencePointRemoved;
}

}
