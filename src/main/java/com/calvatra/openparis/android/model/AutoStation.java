/*
 * Car-share station that keeps street, zip code and city separately and also fills the inherited
 * address by joining them, so code that reads the address sees it like any other station. In a
 * Parcel it is Station's fields followed by its own five. JSON goes through the custom Jackson
 * serializer and deserializer named in the annotations.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.openparis.android.serializer.AutoStationDeserializer;
import com.calvatra.openparis.android.serializer.AutoStationSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A car-share station. Its address is not stored: it is built from street, zip code and city.
 */
@JsonDeserialize( using = AutoStationDeserializer.class )
@JsonSerialize( using = AutoStationSerializer.class )
public class AutoStation extends Station {

	private String street;
	private int zipCode;
	private String city;
	private int autolibPlaces;
	private int otherAutoPlaces;

	public AutoStation(String id, String name, String street, int zipCode, String city, double lat, double lng, int autolibPlaces, int otherAutoPlaces) {
		super();
		this.id = id;
		this.name = name;
		// For example street "1 rue A", zip 75001 and city "Paris" give "1 rue A, 75001 Paris".
		this.address = street + ", " + zipCode + " " + city;
		this.lat = lat;
		this.lng = lng;
		this.street = street;
		this.zipCode = zipCode;
		this.city = city;
		this.autolibPlaces = autolibPlaces;
		this.otherAutoPlaces = otherAutoPlaces;
	}

	public AutoStation(Parcel in) {
		// Station reads its fields first, including the stored address, which is not rebuilt here;
		// the reads below must follow writeToParcel's order exactly.
		super(in);
		street = in.readString();
		zipCode = in.readInt();
		city = in.readString();
		autolibPlaces = in.readInt();
		otherAutoPlaces = in.readInt();
	}

	public String getStreet() {
		return street;
	}

	public int getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public int getAutolibPlaces() {
		return autolibPlaces;
	}

	public int getOtherAutoPlaces() {
		return otherAutoPlaces;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(street);
		dest.writeInt(zipCode);
		dest.writeString(city);
		dest.writeInt(autolibPlaces);
		dest.writeInt(otherAutoPlaces);
	}

	/**
	 * Shadows the inherited CREATOR so that unparceling yields an AutoStation.
	 */
	public static final Parcelable.Creator<AutoStation> CREATOR = new Parcelable.Creator<AutoStation>() {

		public AutoStation createFromParcel(Parcel in) {
			return new AutoStation(in);
		}

		public AutoStation[] newArray(int size) {
			return new AutoStation[size];
		}
	};

}
