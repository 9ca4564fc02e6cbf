/*
 * Provides geographic helpers on a sphere of radius 6371 km: great-circle distance, picking the
 * nearest stations, a distance label, and conversion of a metre offset into degrees of latitude or
 * longitude.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistanceUtils {

	private static final int earthRadius = 6371; // Earth's radius in km.

	// Haversine formula, result in km.
	public static double getDistanceBetweenTwoCoordinates(double firstLat,
			double firstLng, double secondLat, double secondLng) {
		double dLat = Math.toRadians(secondLat - firstLat);
		double dLon = Math.toRadians(secondLng - firstLng);
		double lat1 = Math.toRadians(firstLat);
		double lat2 = Math.toRadians(secondLat);
		// angle is the haversine term and c is the central angle in radians. For example, going
		// from (0, 0) to (0, 1) gives c ≈ 0.017453, which is about 111.19 km.
		double angle = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
		double c = 2 * Math.atan2(Math.sqrt(angle), Math.sqrt(1 - angle));
		return earthRadius * c;
	}

	public static List<Station> getNearestStations(
			final double latitude, final double longitude,
			List<Station> stations, int maxResult) {
		if (stations == null || stations.isEmpty()) {
			return new ArrayList<Station>();
		}
		// Sorts the caller's own list in place. Each comparison recomputes both distances.
		Collections.sort(stations, new Comparator<Station>() {
			

			@Override
			public int compare(Station station1, Station station2) {
				double distance1 = station1.getDistanceToGeolocatedObject(latitude, longitude);
				double distance2 = station2.getDistanceToGeolocatedObject(latitude, longitude);
				return distance1 < distance2 ? -1 : (distance1 > distance2 ? 1 : 0);
			}
		});
		// The result is a subList view of the sorted input, so changes to either list show in the
		// other. A maxResult larger than the list is capped, and a negative maxResult throws
		// IndexOutOfBoundsException.
		return stations.subList(0, Math.min(maxResult, stations.size()));
	}
	
	public static String getNearestStationText(Context context, double distance) {
		// The distance is in km. For example, 1.6 gives "2" via the kilometre string, and 0.4567
		// gives 457 via the metre string.
		if (distance >= 1) {
			return context.getString(R.string.nearestStationDistanceKilometers, Math.round(distance));
		} else {
			return context.getString(R.string.nearestStationDistanceMeters, Math.round(distance*1000));
		}
	}
	
	public static double offsetLatitude(int offsetMeters) {
		// The product offsetMeters * 180 is computed in int and exceeds the int range above about
		// 11,930,464 m. For example, 100 m gives about 0.0008993 degrees.
		return offsetMeters * 180 / (Math.PI * earthRadius * 1000);
	}
	
	public static double offsetLongitude(double latitude, int offsetMeters) {
		// Dividing by cos(latitude) widens the offset as meridians converge. At 60° it is twice
		// the latitude offset, and it grows without bound near the poles.
		return offsetMeters * 180 / ((Math.PI * earthRadius * 1000) * Math.cos(Math.toRadians(latitude)));
	}

}
