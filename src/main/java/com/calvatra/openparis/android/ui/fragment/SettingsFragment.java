/*
 * Settings screen built from a preferences XML resource. Picking a team member opens that member's
 * web page, tapping the tutorial entry launches the tutorial activity, and tapping the version
 * entry feeds a click counter that can show a full-screen popup. Version clicks are counted on a
 * background thread by versionClicked, which hands off to startEasterEggAnimation on the UI
 * thread. The popup it creates is held in a field so that onPause or onAnimationEnd can dismiss
 * it.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.ui.activity.TutorialActivity_;
import com.calvatra.openparis.android.ui.component.EasterEggView;
import com.calvatra.openparis.android.ui.listener.EasterEggAnimationListener;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

import java.util.Date;

@EFragment
public class SettingsFragment extends
		PreferenceFragment implements OnPreferenceClickListener, EasterEggAnimationListener {

	/**
	 * Length of the current quick-click streak. A slow click resets it to 0, and it keeps rising
	 * past 3, so only the third click of a streak shows the popup.
	 */
	private int versionClickCount = 0;
	/**
	 * Time in milliseconds of the previous version click; 0 means there has been none yet.
	 */
	private long versionLastClickTimeStamp = 0;

	private PopupWindow easterEggPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		final ListPreference developers = (ListPreference) findPreference(getString(R.string.pref_openparisTeam_key));
		developers
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = newValue.toString();
						// The chosen value is mapped to its position in the list entries, and that
						// position indexes the developers_url array, so both arrays must be in the
						// same order.
						int index = developers.findIndexOfValue(val);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						String[] developersUrl = getResources()
								.getStringArray(R.array.developers_url);
						String url = developersUrl[index];
						// An entry whose URL is empty opens nothing.
						if (!TextUtils.isEmpty(url)) {
							intent.setData(Uri.parse(url));
							startActivity(intent);
						}
						// Returning true accepts the change, so the new value is stored.
						return true;
					}
				});

		Preference tutorialPref = findPreference(getString(R.string.pref_tutorial));
		tutorialPref.setOnPreferenceClickListener(this);

		// If the package lookup fails, the version entry gets no summary and no click listener, so
		// the popup cannot be triggered.
		try {
			Preference versionPref = findPreference(getString(R.string.pref_version));
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			versionPref.setSummary(pInfo.versionName);
			versionPref.setOnPreferenceClickListener(this);
		} catch (NameNotFoundException e) {
			LogWrapper.error(getClass(),
					"The versionName of the application was not found.", e);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean isHandled = true;
		if (preference.getKey().equals(getString(R.string.pref_version))) {
			versionClicked();
		} else if (preference.getKey().equals(getString(R.string.pref_tutorial))) {
			Intent intent = new Intent(getActivity(), TutorialActivity_.class);
			intent.putExtra("isLaunchedFromPreferences", true);
			startActivity(intent);
		} else {
			// Unknown keys return false so the click falls through to the default preference
			// handling.
			isHandled = false;
		}
		return isHandled;
	}

	/**
	 * Triggers an Easter Egg when the user clicks the application version
	 * three times with at most half a second between consecutive clicks.
	 * 
	 * versionClickCount: how many quick consecutive clicks were made.
	 * versionLastClickTimeStamp: the timestamp of the last version click. If
	 * the user clicks again within half a second of it, the click count is
	 * incremented, otherwise it is reset to 0. When the click count reaches
	 * 3, startEasterEggAnimation() is called.
	 */
	@Background
	protected void versionClicked() {
		long currentTime = new Date().getTime();
		// Example: clicks at 1000, 1300 and 1700 ms give counts 1, 2 and 3 and start the
		// animation. A third click at 2500 instead has minTime 2000, which is later than 1300, so
		// the count resets to 0 and three more quick clicks are needed.
		long minTime = currentTime - 500;
		if (versionLastClickTimeStamp == 0) {
			// Case first click
			versionClickCount++;
		} else if (minTime <= versionLastClickTimeStamp) {
			// Case during Easter Egg activation
			versionClickCount++;
		} else {
			// Case Easter Egg desactivation
			versionClickCount = 0;
		}
		versionLastClickTimeStamp = currentTime;
		if (versionClickCount == 3) {
			startEasterEggAnimation();
		}
	}

	@UiThread
	protected void startEasterEggAnimation() {
		EasterEggView easterEggView = (EasterEggView) View.inflate(
				getActivity(), R.layout.activity_easteregg, null);
		easterEggView.setEasterEggAnimationListener(this);
		easterEggPopupWindow = new PopupWindow(easterEggView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		easterEggPopupWindow.setAnimationStyle(R.style.easterEggPopupWindow);
		easterEggPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (easterEggPopupWindow != null) {
			easterEggPopupWindow.dismiss();
		}
		// Clearing the reference means onAnimationEnd finds nothing to dismiss after the fragment
		// has been paused.
		easterEggPopupWindow = null;
	}

	@Override
	public void onAnimationEnd() {
		// The reference is kept after dismissal; only onPause clears it.
		if (easterEggPopupWindow != null && easterEggPopupWindow.isShowing()) {
			easterEggPopupWindow.dismiss();
		}
	}

}
