/*
 * Pairs a Profile with an int view position, both set once at construction and read directly as
 * final fields.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Profile;

public class DeleteProfileEvent {

    public final Profile profile;
    public final int viewPosition;

    public DeleteProfileEvent(Profile profile, int viewPosition) {
        super();
        this.profile = profile;
        this.viewPosition = viewPosition;
    }

}
