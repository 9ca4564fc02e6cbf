/*
 * Carries a Profile, the new name chosen for it and the position of its view.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Profile;

public class RenameProfileEvent {

    public final Profile profile;
    public final String profileName;
    public final int viewPosition;

    public RenameProfileEvent(Profile profile, String profileName, int position) {
        super();
        this.profile = profile;
        this.profileName = profileName;
        // The constructor parameter named position is stored as viewPosition.
        this.viewPosition = position;
    }

}
