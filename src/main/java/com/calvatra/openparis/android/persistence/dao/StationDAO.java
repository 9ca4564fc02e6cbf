package com.calvatra.openparis.android.persistence.dao;

import java.util.Collection;
import java.util.List;

/**
 * CRUD operations on one station table; T is the station type. Distances are in meters.
 */
public interface StationDAO<T> {

	/**
	 * @return all the stations, ordered by name
	 */
	List<T> all();

	/**
	 * @param maxResult
	 *            the maximum number of stations, no limit if not greater than 0
	 * @return the stations, ordered by name
	 */
	List<T> all(int maxResult);

	/**
	 * @return the station with the specified id, or null if none
	 */
	T byId(String id);

	/**
	 * Replaces all the stored stations with the specified ones.
	 */
	Collection<T> createStations(Collection<T> stations);

	/**
	 * Updates the stored station that has the same id.
	 */
	T updateStation(T station);

	/**
	 * @return the stations in the square of half side distance around the point
	 */
	List<T> allAroundPoint(double latitude, double longitude, int distance);

	/**
	 * @return the station nearest to the point, or null if there is none
	 */
	T getNearestStation(double latitude, double longitude);
}
