/*
 * Serves BikeStation data. Reads and writes go to the injected station DAO, while two
 * synchronisation methods fetch fresh data from the JCDecaux REST API through the REST client.
 * synchroAllStationsDetails can choose the contract from the device's last known location via
 * ContractService, and it stores the contract it used in preferences. synchroStationDetails reads
 * that stored contract to build its single-station request, so it relies on an earlier full sync.
 */
package com.calvatra.openparis.android.service;

import android.location.Location;
import android.location.LocationManager;

import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.dao.StationDAO;
import com.calvatra.openparis.android.persistence.dao.database.BikeStationDAO;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.rest.OpenParisRestClient;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@EBean
public class BikeStationService implements StationService<BikeStation> {

	/**
	 * The minimum age, in milliseconds, of a station's last update before the API is called again:
	 * 60 * 1000 = 60000.
	 */
	private static final int ONE_MINUTE = 60 * 1000; // in ms

	@Bean(BikeStationDAO.class)
	StationDAO<BikeStation> bikeStationDAO;

	@Bean
	ContractService contractService;

	@Bean
	OpenParisRestClient restClient;

	@SystemService
	LocationManager locationManager;

	@Pref
	OpenParisPrefs_ prefs;

	@StringRes
	String apiKey;

	@StringRes
	String jcdecauxRootUrl;

	@Override
    public List<BikeStation> all(){
        return bikeStationDAO.all();
    }

    @Override
    public List<BikeStation> all(int maxResult){
        return bikeStationDAO.all(maxResult);
    }

	@Override
	public List<BikeStation> allAroundPoint(double latitude, double longitude, int maxDistanceInMeters) {
		// The DAO candidates are rechecked one by one, with the distance multiplied by 1000 to
		// compare in meters. For example, 0.8 becomes 800 and is dropped for a 500 m radius. A
		// null or empty DAO result gives an empty list.
		List<BikeStation> details = bikeStationDAO.allAroundPoint(latitude, longitude, maxDistanceInMeters);
		List<BikeStation> detailsAroundPoint = new ArrayList<BikeStation>();
		if(details != null && !details.isEmpty()) {
			for(BikeStation station : details) {
				double distanceInMeters = station.getDistanceToGeolocatedObject(latitude, longitude) * 1000;
				if(distanceInMeters <= maxDistanceInMeters) {
					detailsAroundPoint.add(station);
				}
			}
		}
		return detailsAroundPoint;
	}

	@Override
    public BikeStation byId(String id){
        return bikeStationDAO.byId(id);
    }

	@Override
	public void createStations(Collection<BikeStation> stations) {
		bikeStationDAO.createStations(stations);
	}

	@Override
	public void updateStation(BikeStation station) {
		bikeStationDAO.updateStation(station);
	}

	@Override
	public List<BikeStation> getNearestStations(final double latitude, final double longitude,
			final int nearestCount, final int mapAreaRadius) {

		List<BikeStation> stationsList = allAroundPoint(latitude, longitude, mapAreaRadius);
		List<BikeStation> nearestDetails = null;
		if(stationsList != null && !stationsList.isEmpty()) {

			// Sorts in ascending order of distance to the query point, then cuts the list to at
			// most nearestCount entries (for example 2 of 7 stations), returned as a subList view
			// of the sorted list.
			Collections.sort(stationsList, new Comparator<Station>() {
				@Override
				public int compare(Station lhs, Station rhs) {
					double leftDistance = lhs.getDistanceToGeolocatedObject(latitude, longitude);
					double rightDistance = rhs.getDistanceToGeolocatedObject(latitude, longitude);
					return (leftDistance < rightDistance) ? -1 : (leftDistance > rightDistance ) ? 1 : 0;
				}
			});

			nearestDetails = stationsList.subList(0, Math.min(nearestCount, stationsList.size()));

		} else {
			nearestDetails = new ArrayList<BikeStation>();
		}

		return nearestDetails;
	}

	public Collection<BikeStation> synchroAllStationsDetails(String contractName,
			boolean autoContract) throws JsonParseException, JsonMappingException, IOException {

		// With autoContract set, the contractName argument is replaced by the contract nearest the
		// last known location. When no location is known, the passed name is kept.
		if(autoContract) {
			Location lastLocation = getLastKnownLocation();
			if(lastLocation != null) {
				contractName = contractService.getNearestCityFromLocation(lastLocation);
				LogWrapper.debug(getClass(), "Nearest contract from last known location is " + contractName + ".");
			}
		}

		// The URL is the root URL plus the stations path, the contract query and the key resource,
		// and the JSON body is mapped to a collection of BikeStation. Parse and IO failures
		// propagate as the declared exceptions, and in that case the preference below is not
		// written.
		Collection<BikeStation> detailsList = restClient.executeGZipGetRequestAndReadValue(
				jcdecauxRootUrl + "stations?contract=" + contractName + "&apiKey=" + apiKey,
				new TypeReference<Collection<BikeStation>>() {});

		// Save the current contract into preferences
		prefs.edit().currentContract().put(contractName).apply();

		return detailsList;
	}

	/**
	 * Prefers the network provider's last fix and falls back to GPS; returns null when neither
	 * provider has one.
	 */
	private Location getLastKnownLocation() {
		Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(lastLocation == null) {
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		return lastLocation;
	}

	public BikeStation synchroStationDetails(String number) throws JsonParseException, JsonMappingException, IOException {

		BikeStation detail = bikeStationDAO.byId(number);
		// Don't call the JCDecaux API if it's too soon
		long currentTime = new Date().getTime();
		long lastDateUpdate = detail.getLastUpdate();
		// For example, a station updated 30 seconds ago gives 30000 < 60000, so null is returned
		// and no request is made; callers get null while the stored data is that recent.
		if(currentTime - lastDateUpdate < ONE_MINUTE) {
			return null;
		}

		// The contract comes from the value saved by synchroAllStationsDetails. The fetched
		// station is returned without being written through the DAO.
		return restClient.executeGZipGetRequestAndReadValue(
				jcdecauxRootUrl + "stations/" + number + "?contract=" + prefs.currentContract().get() + "&apiKey=" + apiKey,
				BikeStation.class);
	}

	@Override
    public BikeStation getNearestStation(double latitude, double longitude) {
        return bikeStationDAO.getNearestStation(latitude, longitude);
    }

}
