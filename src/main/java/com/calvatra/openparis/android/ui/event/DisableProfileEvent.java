/*
 * Carries the Profile that was disabled, in a single final field set by the constructor.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Profile;

public class DisableProfileEvent {

    public final Profile disabledProfile;

    public DisableProfileEvent(Profile disabledProfile) {
        super();
        this.disabledProfile  = disabledProfile;
    }

}
