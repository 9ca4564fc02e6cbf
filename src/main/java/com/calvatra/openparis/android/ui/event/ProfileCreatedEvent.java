/*
 * Carries the Profile object once created, unlike the name-only event sent while creating one.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Profile;

public class ProfileCreatedEvent {

    public final Profile profile;

    public ProfileCreatedEvent(Profile profile) {
        super();
        this.profile = profile;
    }

}
