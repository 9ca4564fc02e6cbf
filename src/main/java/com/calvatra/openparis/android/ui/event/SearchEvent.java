/*
 * Signals a search request; the event carries no data of its own.
 */
package com.calvatra.openparis.android.ui.event;

public class SearchEvent {

    public SearchEvent() {
        super();
    }

}
