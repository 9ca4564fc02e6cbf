/*
 * Serves AutoStation data through the StationService contract, delegating storage calls to the
 * injected station DAO and adding distance logic on top. allAroundPoint rechecks the DAO's
 * candidates by exact distance. getNearestStations builds on allAroundPoint: it sorts those
 * results by distance to the query point and keeps the first entries.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.dao.StationDAO;
import com.calvatra.openparis.android.persistence.dao.database.AutoStationDAO;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@EBean
public class AutoStationService implements StationService<AutoStation> {

	@Bean(AutoStationDAO.class)
	StationDAO<AutoStation> autoStationDAO;

	@Pref
	OpenParisPrefs_ prefs;

	@Override
    public List<AutoStation> all(){
        return autoStationDAO.all();
    }

    @Override
    public List<AutoStation> all(int maxResult){
        return autoStationDAO.all(maxResult);
    }
    
	@Override
	public List<AutoStation> allAroundPoint(double latitude, double longitude, int maxDistanceInMeters) {
		// The DAO result is treated only as a candidate set, and each station is rechecked below
		// against the radius. A null or empty DAO result yields an empty list, never null.
		List<AutoStation> details = autoStationDAO.allAroundPoint(latitude, longitude, maxDistanceInMeters);
		List<AutoStation> detailsAroundPoint = new ArrayList<AutoStation>();
		if(details != null && !details.isEmpty()) {
			for(AutoStation station : details) {
				// The distance is multiplied by 1000 before being compared with the meter limit.
				// For example, 0.35 becomes 350 and is kept for a 500 m radius.
				double distanceInMeters = station.getDistanceToGeolocatedObject(latitude, longitude) * 1000;
				if(distanceInMeters <= maxDistanceInMeters) {
					detailsAroundPoint.add(station);
				}
			}
		}
		return detailsAroundPoint;
	}

	@Override
    public AutoStation byId(String id){
        return autoStationDAO.byId(id);
    }

	@Override
	public void createStations(Collection<AutoStation> stations) {
		autoStationDAO.createStations(stations);
	}

	@Override
	public void updateStation(AutoStation station) {
		autoStationDAO.updateStation(station);
	}

	@Override
	public List<AutoStation> getNearestStations(final double latitude, final double longitude,
			final int nearestCount, final int mapAreaRadius) {

		List<AutoStation> stationsList = allAroundPoint(latitude, longitude, mapAreaRadius);
		List<AutoStation> nearestDetails = null;
		if(stationsList != null && !stationsList.isEmpty()) {

			// Sorts in ascending order of distance from the query point, recomputing both
			// distances on every comparison; equal distances compare as 0.
			Collections.sort(stationsList, new Comparator<Station>() {
				@Override
				public int compare(Station lhs, Station rhs) {
					double leftDistance = lhs.getDistanceToGeolocatedObject(latitude, longitude);
					double rightDistance = rhs.getDistanceToGeolocatedObject(latitude, longitude);
					return (leftDistance < rightDistance) ? -1 : (leftDistance > rightDistance ) ? 1 : 0;
				}
			});

			// Keeps at most nearestCount entries. With 5 stations and nearestCount 3 the first 3
			// are returned, and with nearestCount 10 all 5 are returned. The result is a subList
			// view backed by the sorted list.
			nearestDetails = stationsList.subList(0, Math.min(nearestCount, stationsList.size()));

		} else {
			nearestDetails = new ArrayList<AutoStation>();
		}

		return nearestDetails;
	}

	@Override
    public AutoStation getNearestStation(double latitude, double longitude) {
        return autoStationDAO.getNearestStation(latitude, longitude);
    }

}
