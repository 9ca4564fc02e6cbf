/*
 * Carries just the name of a profile being created, not a Profile object.
 */
package com.calvatra.openparis.android.ui.event;

public class CreatingProfileEvent {

    public final String profileName;

    public CreatingProfileEvent(String profileName) {
        super();
        this.profileName = profileName;
    }

}
