/*
 * Feeds a pager one PanelContentFragment per station, building each fragment from the station at
 * its index when the pager asks for it.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.ui.fragment.PanelContentFragment;

import java.util.ArrayList;

public class PanelContentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Station> stations;

    public PanelContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must; a null list counts as zero pages.
     */
    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
    }

    @Override
    public Fragment getItem(int index) {
        return PanelContentFragment.newInstance(stations.get(index));
    }

    @Override
    public int getCount() {
        return stations != null ? stations.size() : 0;
    }
}
