package com.calvatra.openparis.android.service;

import java.util.Collection;
import java.util.List;

/**
 * Station lookup and persistence contract; T is the station type. Radius arguments are in meters.
 * getNearestStations applies both the radius and maxResult, and byId returns null when no station
 * matches.
 */
public interface StationService<T> {

    /**
     * Retrieve all the stations from data base
     * 
     * @return the list of stations
     */
    public List<T> all();

    /**
     * Retrieve all the stations from data base
     * @param maxResult used to limit the result
     * @return the list of stations
     */
    public List<T> all(int maxResult);

    /**
     * Retrieve all the stations that are within a given radius from a location
     * 
     * @param lat : latitude of the center geo point
     * @param lng : longitude of the center geo point
     * @param radius : radius of the search (precised in meters)
     * @return the list of found stations
     */
    public List<T> allAroundPoint(double lat, double lng, int radius);

    /**
     * Retrieve a station from data base
     * 
     * @param stationId Id of the station it must be unique
     * @return station found or null if it didn't exist
     */
    public T byId(String stationId);

    /**
     * Store the given stations in the database
     * 
     * @param stations
     */
    public void createStations(Collection<T> stations);

    /**
     * Update the given station in the database
     * 
     * @param station
     */
    public void updateStation(T station);

    /**
     * Find the nearest stations from a given position
     * 
     * @param lat
     * @param lng
     * @param maxResult used to limit the result
     * @param radius
     * @return the nearest stations
     */
    public List<T> getNearestStations(final double lat, final double lng, int maxResult, int radius);

    /**
     * Find the nearest station from a given position
     *
     * @param lat
     * @param lng
     * @return the nearest station
     */
    public T getNearestStation(final double lat, final double lng);
}
