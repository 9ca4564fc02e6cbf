/*
 * Carries the Profile that was enabled, in a single final field set by the constructor.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Profile;

public class EnableProfileEvent {

    public final Profile enabledProfile;

    public EnableProfileEvent(Profile enabledProfile) {
        super();
        this.enabledProfile  = enabledProfile;
    }

}
