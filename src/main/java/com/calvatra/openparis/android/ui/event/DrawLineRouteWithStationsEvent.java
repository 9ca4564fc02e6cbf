/*
 * Carries the name of the line whose route and stations should be drawn.
 */
package com.calvatra.openparis.android.ui.event;

public class DrawLineRouteWithStationsEvent {
    
    public final String lineName;

    public DrawLineRouteWithStationsEvent(String lineName) {
        super();
        this.lineName = lineName;
    }
    

}
