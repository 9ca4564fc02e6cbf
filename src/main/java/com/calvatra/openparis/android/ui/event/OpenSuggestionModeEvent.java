/*
 * Signals a request to open suggestion mode; it holds no data.
 */
package com.calvatra.openparis.android.ui.event;

public class OpenSuggestionModeEvent {

    public OpenSuggestionModeEvent() {
        super();
    }

}
