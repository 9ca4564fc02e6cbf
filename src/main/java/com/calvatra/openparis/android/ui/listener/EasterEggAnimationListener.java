/*
 * Callback interface with one method, invoked once an animation has ended.
 */
package com.calvatra.openparis.android.ui.listener;

public interface EasterEggAnimationListener {

	void onAnimationEnd();

}
