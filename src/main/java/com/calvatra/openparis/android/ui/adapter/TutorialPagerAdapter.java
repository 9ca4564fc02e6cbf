/*
 * Supplies the tutorial pages to a pager: each index gets a new TutorialPageFragment told its
 * position, and the page count comes from TutorialActivity.NUM_TUTORIAL_PAGES.
 * FragmentStatePagerAdapter may destroy and recreate pages, so getItem builds a fresh fragment
 * each time.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvatra.openparis.android.ui.activity.TutorialActivity;
import com.calvatra.openparis.android.ui.fragment.TutorialPageFragment;

/**
 * 
 * TutorialPagerAdapter.java
 * 
 * FragmentStatePagerAdapter for the tutorial pages.
 * 
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

	public TutorialPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		// The index tells the fragment which tutorial page to show.
		fragment.setPagePosition(i);
		return fragment;
	}

	@Override
	public int getCount() {
		return TutorialActivity.NUM_TUTORIAL_PAGES;
	}
}
