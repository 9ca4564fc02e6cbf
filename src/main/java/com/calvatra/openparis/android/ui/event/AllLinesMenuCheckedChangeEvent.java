/*
 * Carries a line name and the new checked state of that line's entry in the all-lines menu.
 */
package com.calvatra.openparis.android.ui.event;

public class AllLinesMenuCheckedChangeEvent {

    public final String lineName;
    public final boolean isChecked;

    public AllLinesMenuCheckedChangeEvent(String lineName, boolean isChecked) {
        super();
        this.lineName = lineName;
        this.isChecked = isChecked;
    }

}
