/*
 * Holds one station's live counts and flags on top of the Station base fields, and reduces them to
 * a single State through getState. JSON conversion goes through the custom serializer classes
 * named in the annotations. Parcel conversion is written out here: writeToParcel writes the base
 * fields through super and then this class's own fields, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.openparis.android.serializer.BikeStationDeserializer;
import com.calvatra.openparis.android.serializer.BikeStationSerializer;
import com.calvatra.openparis.android.serializer.BooleanDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

@JsonDeserialize( using = BikeStationDeserializer.class )
@JsonSerialize( using = BikeStationSerializer.class )
public class BikeStation extends Station {
	
	public enum State {
		AVAILABLE, FULL, EMPTY, OUTDATED, CLOSE, FEW_BIKES, FEW_PLACES
	};

	/**
	 * Age limit for lastUpdate in milliseconds: 3 * 60 * 1000 = 180000.
	 */
	private static final int THREE_MINUTES = 3 * 60 * 1000;
	/**
	 * Count threshold for the state checks: below it (0 or less) means empty or full, and exactly
	 * 1 means few bikes or few places.
	 */
	private static final int FEW_LIMIT = 1;

	private String status;
	@JsonDeserialize( using = BooleanDeserializer.class )
	private boolean bonus;
	@JsonDeserialize( using = BooleanDeserializer.class )
	private boolean banking;
	private int numAvailableBikes;
	private int numFreeStands;
	private int numStands;
	private long lastUpdate;

	public BikeStation() {
		super();
	}

	public BikeStation(String id, String name, String address, double lat, double lng, String status, boolean bonus, boolean banking, int numAvailableBikes, int numFreeStands, int numStands, long lastUpdate) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.status = status;
		this.bonus = bonus;
		this.banking = banking;
		this.numAvailableBikes = numAvailableBikes;
		this.numFreeStands = numFreeStands;
		this.numStands = numStands;
		this.lastUpdate = lastUpdate;
	}

	/**
	 * The read order must stay in step with writeToParcel: id, name, address, lat and lng first,
	 * then status, the two flags as bytes where only 1 means true, the three counts and
	 * lastUpdate. Any mismatch shifts every later read.
	 */
	public BikeStation(Parcel in) {
		id = in.readString();
		name = in.readString();
		address = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		status = in.readString();
		bonus = (in.readByte() == 1);
		banking = (in.readByte() == 1);
		numAvailableBikes = in.readInt();
		numFreeStands = in.readInt();
		numStands = in.readInt();
		lastUpdate = in.readLong();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isBonus() {
		return bonus;
	}

	public void setBonus(boolean bonus) {
		this.bonus = bonus;
	}

	public boolean isBanking() {
		return banking;
	}

	public void setBanking(boolean banking) {
		this.banking = banking;
	}

	public int getNumAvailableBikes() {
		return numAvailableBikes;
	}

	public void setNumAvailableBikes(int numAvailableBikes) {
		this.numAvailableBikes = numAvailableBikes;
	}

	public int getNumFreeStands() {
		return numFreeStands;
	}

	public void setNumFreeStands(int numFreeStands) {
		this.numFreeStands = numFreeStands;
	}

	public int getNumStands() {
		return numStands;
	}

	public void setNumStands(int numStands) {
		this.numStands = numStands;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * lastUpdate is taken as epoch milliseconds, like Date.getTime. The test is strict, so an
	 * update 180000 ms old is still current and one 180001 ms old is outdated.
	 */
	private boolean isOutdated() {
		long currentDate = new Date().getTime();
		return (currentDate - lastUpdate) > THREE_MINUTES;
	}

	private boolean isEmpty() {
		return this.numAvailableBikes < FEW_LIMIT;
	}

	private boolean isFull() {
		return this.numFreeStands < FEW_LIMIT;
	}
	
	private boolean hasFewBikes() {		
		return this.numAvailableBikes == FEW_LIMIT;
	}
	
	private boolean hasFewPlaces() {
		return this.numFreeStands == FEW_LIMIT;
	}

	/**
	 * The checks run in a fixed priority and the first match wins. Stale data beats everything,
	 * and any status other than exactly "OPEN" gives CLOSE. Full is tested before empty, so 0
	 * bikes and 0 free stands gives FULL, and 1 bike with 1 free stand gives FEW_BIKES. status
	 * must be non-null whenever the data is not outdated.
	 */
	public State getState() {
		State state;
		if (isOutdated())
			state = State.OUTDATED;
		else if (!status.equals("OPEN"))
			state = State.CLOSE;
		else if(isFull())
			state = State.FULL;
		else if(isEmpty())
			state = State.EMPTY;
		else if(hasFewBikes())
			state = State.FEW_BIKES;
		else if(hasFewPlaces())
			state = State.FEW_PLACES;
		else
			state = State.AVAILABLE;
		return state;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(id);
		sb.append(", ").append("name=").append(name);
		sb.append(", ").append("address=").append(address);
		sb.append(", ").append("lat=").append(lat);
		sb.append(", ").append("lng=").append(lng);
		sb.append(", ").append("open=").append(status);
		sb.append(", ").append("bonus=").append(bonus);
		sb.append(", ").append("numAvailableBikes=").append(numAvailableBikes);
		sb.append(", ").append("numFreeStands=").append(numFreeStands);
		sb.append(", ").append("numStands=").append(numStands);
		sb.append(", ").append("lastUpdate=").append(lastUpdate);
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(status);
		// Each boolean is written as one byte, 1 or 0, to match the == 1 test in the Parcel
		// constructor.
		dest.writeByte((byte) (bonus ? 1 : 0));
		dest.writeByte((byte) (banking ? 1 : 0));
		dest.writeInt(numAvailableBikes);
		dest.writeInt(numFreeStands);
		dest.writeInt(numStands);
		dest.writeLong(lastUpdate);
	}

	public static final Parcelable.Creator<BikeStation> CREATOR = new Parcelable.Creator<BikeStation>() {
		public BikeStation createFromParcel(Parcel in) {
			return new BikeStation(in);
		}

		public BikeStation[] newArray(int size) {
			return new BikeStation[size];
		}
	};

}
