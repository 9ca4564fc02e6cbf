/*
 * Named latitude/longitude point that can measure its distance to another point, travel through a
 * Parcel and compare by value. Equality and hash use the name and coordinates but not databaseId,
 * so a saved copy and an unsaved copy of the same point are equal and land in the same hash
 * bucket. Station subclasses replace the Parcel layout with their own.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.openparis.android.utils.DistanceUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A named point. databaseId is the geolocated_object row id, 0 while not saved.
 */
public class GeolocatedObject implements Parcelable {

	private long databaseId;
	protected String name;
	protected double lat;
	protected double lng;

	public GeolocatedObject() {
		super();
	}

	public GeolocatedObject(String name, double lat, double lng) {
		this(0, name, lat, lng);
	}

	public GeolocatedObject(long databaseId, String name, double lat, double lng) {
		super();
		this.databaseId = databaseId;
		this.name = name;
		this.lat = lat;
		this.lng = lng;
	}

	public GeolocatedObject(Parcel in) {
		// Reads in the exact order writeToParcel writes: databaseId, name, lat, lng; a change on
		// one side must be mirrored on the other.
		databaseId = in.readLong();
		name = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
	}

	public long getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}

	public String getName() {
		return name;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * Distance in kilometres.
	 */
	public double getDistanceToGeolocatedObject(double lat, double lng) {
		return DistanceUtils.getDistanceBetweenTwoCoordinates(this.lat, this.lng, lat, lng);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("databaseId=").append(databaseId);
		sb.append(", ").append("name=").append(name);
		sb.append(", ").append("lat=").append(lat);
		sb.append(", ").append("lng=").append(lng);
		return sb.toString();
	}

	/**
	 * Same class, name and coordinates; databaseId is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		// Uses getClass rather than instanceof, so a subclass never equals a plain
		// GeolocatedObject with the same fields, which keeps equals symmetric.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		GeolocatedObject other = (GeolocatedObject) o;
		// EqualsBuilder compares the doubles by their bit patterns, so 0.0 and -0.0 count as
		// different.
		return new EqualsBuilder().append(name, other.name).append(lat, other.lat).append(lng, other.lng).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal objects get equal hashes.
		return new HashCodeBuilder().append(name).append(lat).append(lng).toHashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(databaseId);
		dest.writeString(name);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}

	public static final Parcelable.Creator<GeolocatedObject> CREATOR = new Parcelable.Creator<GeolocatedObject>() {

		public GeolocatedObject createFromParcel(Parcel in) {
			return new GeolocatedObject(in);
		}

		public GeolocatedObject[] newArray(int size) {
			return new GeolocatedObject[size];
		}
	};

}
