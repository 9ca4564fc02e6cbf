/*
 * Settings screen built on PreferenceActivity. Below Honeycomb it loads the preference XML itself
 * and wires the developer list, tutorial and version entries; from Honeycomb on it shows a
 * SettingsFragment instead. Tapping the version entry quickly enough runs versionClicked in the
 * background, which counts taps and, on the third, calls startEasterEggAnimation on the UI thread
 * to show a full-screen popup. The popup is closed when its animation reports its end, or in
 * onPause.
 */
package com.calvatra.openparis.android.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.ui.component.EasterEggView;
import com.calvatra.openparis.android.ui.fragment.SettingsFragment;
import com.calvatra.openparis.android.ui.listener.EasterEggAnimationListener;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import java.util.Date;

/**
 * Handles user settings/preferences
 * 
 */
@EActivity
public class SettingsActivity
        extends PreferenceActivity
        implements Preference.OnPreferenceClickListener, EasterEggAnimationListener {

	private PopupWindow easterEggPopupWindow;

	/**
	 * Consecutive version taps, each within 500 ms of the previous one; a slower tap resets it to
	 * 0.
	 */
	private int versionClickCount = 0;

	/**
	 * Wall-clock time in ms of the last version tap; 0 means no tap yet.
	 */
	private long versionLastClickTimeStamp = 0l;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			addPreferencesFromResource(R.xml.preferences);

			// open the page of the selected developer
			final ListPreference developers = (ListPreference) findPreference(getString(R.string.pref_openparisTeam_key));
			// Maps the chosen value to its index in developers_url and opens that URL only if it
			// is non-empty; returning true lets the new value be saved.
			developers.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String val = newValue.toString();
					int index = developers.findIndexOfValue(val);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String[] developersUrl = getResources().getStringArray(R.array.developers_url);
					String url = developersUrl[index];
					if (!TextUtils.isEmpty(url)) {
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
					return true;
				}
			});

			Preference tutorialPref = findPreference(getString(R.string.pref_tutorial));
			tutorialPref.setOnPreferenceClickListener(this);
			try {

				Preference versionPref = findPreference(getString(R.string.pref_version));
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionPref.setSummary(pInfo.versionName);
				versionPref.setOnPreferenceClickListener(this);

			} catch (PackageManager.NameNotFoundException e) {
				LogWrapper.error(getClass(), "The versionName of the application was not found.", e);
			}
		} else {
			// From Honeycomb on the fragment replaces the whole content view, so none of the
			// listeners above are set here.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;
			case R.id.action_ebiz_website:
				launchEbizWebsite();
				break;
			default:
				// Unhandled items go to the parent, and its return value is reported.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	private void launchEbizWebsite() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ebizUrl)));
		startActivity(browserIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean action = true;
		if (preference.getKey().equals(getString(R.string.pref_version))) {
			versionClicked();
		} else if (preference.getKey().equals(getString(R.string.pref_tutorial))) {
			Intent intent = new Intent(this, TutorialActivity_.class);
			intent.putExtra("isLaunchedFromPreferences", true);
			startActivity(intent);
		} else {
			// Any other key returns false, which reports the click as unhandled.
			action = false;
		}
		return action;
	}

	@Background
	protected void versionClicked() {
		Date currentDate = new Date();
		long currentTimeStamp = currentDate.getTime();
		// Subtracting 500 ms means the next check passes only when the previous tap was at most
		// 500 ms ago.
		currentTimeStamp = currentTimeStamp - 500L;

		if (versionLastClickTimeStamp == 0l) {
			versionClickCount++;
		} else if (currentTimeStamp <= versionLastClickTimeStamp) {
			versionClickCount++;
		} else {
			// Resets to 0 and not 1, so after a slow tap three more quick taps are needed: slow
			// (0), then 1, 2, 3.
			versionClickCount = 0;
		}
		versionLastClickTimeStamp = currentDate.getTime();
		// Fires only when the count equals exactly 3; further quick taps push it to 4, 5 and so
		// on, and do not fire again until a reset.
		if (versionClickCount == 3) {
			startEasterEggAnimation();
		}
	}

	@UiThread
	protected void startEasterEggAnimation() {
		View contentView = View.inflate(this, R.layout.activity_easteregg, null);
		EasterEggView easterEggView = (EasterEggView) contentView;
		easterEggView.setEasterEggAnimationListener(this);

		// The popup fills the whole screen and uses the easterEggPopupWindow animation style.
		easterEggPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		easterEggPopupWindow.setAnimationStyle(R.style.easterEggPopupWindow);

		// show animation
		easterEggPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (easterEggPopupWindow != null) {
			easterEggPopupWindow.dismiss();
		}
		// Dropping the reference means a later onAnimationEnd finds no popup and does nothing.
		easterEggPopupWindow = null;
	}

	@Override
	public void onAnimationEnd() {
		// The isShowing check skips a popup that was already dismissed.
		if (easterEggPopupWindow != null && easterEggPopupWindow.isShowing()) {
			easterEggPopupWindow.dismiss();
		}
	}

}
