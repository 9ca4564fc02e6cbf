/*
 * Carries the name plus latitude and longitude, as doubles, given when a reference point dialog is
 * validated.
 */
package com.calvatra.openparis.android.ui.event;

public class ValidateReferencePointDialogEvent {
    
   public final String referencePointName;
   public final double lat;
   public final double lng;

public ValidateReferencePointDialogEvent(String referencePointName, double lat, double lng) {
    this.referencePointName = referencePointName;
    this.lat = lat;
    this.lng = lng;
}

}
