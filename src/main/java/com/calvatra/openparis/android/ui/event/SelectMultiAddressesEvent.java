/*
 * Carries the GeolocatedObject selected among multiple addresses, held in a single final public
 * field.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.GeolocatedObject;

public class SelectMultiAddressesEvent {
    
   public final GeolocatedObject geolocatedObject;

public SelectMultiAddressesEvent(GeolocatedObject geolocatedObject) {
    this.geolocatedObject = geolocatedObject;
}

}
