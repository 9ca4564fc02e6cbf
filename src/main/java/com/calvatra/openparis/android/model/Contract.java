/*
 * Bike-share contract that Jackson reads from JSON through the no-argument constructor and the
 * setters, skipping unknown keys. Coordinates are set afterwards, and getDistanceToContract treats
 * a 0,0 position as unset.
 */
package com.calvatra.openparis.android.model;

import com.calvatra.openparis.android.utils.DistanceUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A bike-share contract. JSON gives only name and commercial_name; the coordinates come from
 * ContractDAO's map and stay 0 until set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contract {

	private String name;
	private String commercial_name;
	private double lat;
	private double lng;

	public Contract() {
		super();
	}

	public Contract(String name, String commercial_name, double lat, double lng) {
		super();
		this.name = name;
		this.commercial_name = commercial_name;
		this.lat = lat;
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommercial_name() {
		return commercial_name;
	}

	/**
	 * Jackson maps this setter to the JSON key commercial_name, so renaming it changes which key
	 * is read.
	 */
	public void setCommercial_name(String commercial_name) {
		this.commercial_name = commercial_name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Kilometres, or -1 when the contract has no coordinates.
	 */
	public double getDistanceToContract(double lat, double lng) {
		// A contract truly placed at 0,0 would also return -1, so callers must test for a negative
		// result before comparing distances.
		if (this.lat == 0 && this.lng == 0) {
			return -1;
		}
		return DistanceUtils.getDistanceBetweenTwoCoordinates(this.lat, this.lng, lat, lng);
	}

}
