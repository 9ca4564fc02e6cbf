/*
 * Three callbacks, one for each pie menu choice: view, bike navigation or walk navigation.
 */
package com.calvatra.openparis.android.ui.listener;

public interface OnSelectedPieMenuItemListener {

	public void onViewSelected();

	public void onBikeNavigationSelected();

	public void onWalkNavigationSelected();

}
