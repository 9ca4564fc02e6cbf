/*
 * Station tied to a Line and a direction, with the direction's display name. Its Parcel form is
 * Station's five fields, then the Line as a nested Parcelable, then the direction and the
 * direction name; the Parcel constructor reads them back in that order. JSON goes through its own
 * Jackson serializer and deserializer.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.openparis.android.serializer.LineStationDeserializer;
import com.calvatra.openparis.android.serializer.LineStationSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A stop of one line in one direction (0 or 1).
 */
@JsonDeserialize( using = LineStationDeserializer.class )
@JsonSerialize( using = LineStationSerializer.class )
public class LineStation extends Station {

	private Line line;
	private int direction;
	private String directionName;

	public LineStation(String id, String name, String address, double lat, double lng, Line line, int direction, String directionName) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.line = line;
		this.direction = direction;
		this.directionName = directionName;
	}

	public LineStation(Parcel in) {
		super(in);
		// readParcelable needs a class loader that can find Line's class, whose name
		// writeParcelable stored ahead of the object.
		line = in.readParcelable(Line.class.getClassLoader());
		direction = in.readInt();
		directionName = in.readString();
	}

	public Line getLine() {
		return line;
	}

	public int getDirection() {
		return direction;
	}

	public String getDirectionName() {
		return directionName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(line, flags);
		dest.writeInt(direction);
		dest.writeString(directionName);
	}

	/**
	 * Its own CREATOR, so that unparceling yields a LineStation rather than the inherited type.
	 */
	public static final Parcelable.Creator<LineStation> CREATOR = new Parcelable.Creator<LineStation>() {

		public LineStation createFromParcel(Parcel in) {
			return new LineStation(in);
		}

		public LineStation[] newArray(int size) {
			return new LineStation[size];
		}
	};

}
