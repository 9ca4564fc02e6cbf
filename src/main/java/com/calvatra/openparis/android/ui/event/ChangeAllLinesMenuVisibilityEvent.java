/*
 * Carries whether the all-lines menu should be visible, plus its lines as Couple values of a Line
 * and a Boolean.
 */
package com.calvatra.openparis.android.ui.event;

import com.calvatra.openparis.android.model.Couple;
import com.calvatra.openparis.android.model.Line;

import java.util.List;

public class ChangeAllLinesMenuVisibilityEvent {

    public final boolean visible;
    /**
     * Stored as passed, not copied, so later changes by the sender are seen by receivers.
     */
    public final List<Couple<Line, Boolean>> lines;

    public ChangeAllLinesMenuVisibilityEvent(boolean visible, List<Couple<Line, Boolean>> lines) {
        super();
        this.visible = visible;
        this.lines = lines;
    }

}
