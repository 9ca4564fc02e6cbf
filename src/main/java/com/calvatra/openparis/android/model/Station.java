/*
 * Base for the station types: adds an id and an address to the named point and replaces both the
 * equality rules and the Parcel layout.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Ids are unique only within one station type, so equality needs the same class and id.
 */
public abstract class Station extends GeolocatedObject {

	protected String id;
	protected String address;

	public Station() {
		super();
	}

	/**
	 * Reads the five fields in writeToParcel order.
	 */
	protected Station(Parcel in) {
		// GeolocatedObject's constructor does not get the parcel, so databaseId is not carried and
		// is 0 after unparceling.
		id = in.readString();
		name = in.readString();
		address = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public boolean hasSameId(Station other) {
		return other != null && other.id != null && other.id.equals(id);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && hasSameId((Station) o);
	}

	@Override
	public int hashCode() {
		// The class name goes into the hash, so the same id in two station types usually hashes
		// apart, in line with equals.
		return new HashCodeBuilder().append(getClass().getName()).append(id).toHashCode();
	}

	/**
	 * Own layout (not GeolocatedObject's): id, name, address, lat, lng. Subclasses write theirs
	 * after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}

}
