package com.calvatra.openparis.android.ui.event;

/**
 * Event fired to indicate that the application needs to be restarted
 */

public class RestartEvent {
    /**
     * Stored as given, with no null check.
     */
    public final String message;

    public RestartEvent(String message) {
        super();
        this.message = message;
    }

}
