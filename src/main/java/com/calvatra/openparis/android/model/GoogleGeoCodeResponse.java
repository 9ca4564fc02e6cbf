/*
 * Holds a geocoding reply: a status string and a list of GeolocatedObject results. JSON reading
 * goes through GoogleGeoCodeResponseDeserializer. For a Parcel it writes the status, then the list
 * size, then each element. The Parcel constructor reads the count first and then reads exactly
 * that many elements back.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.openparis.android.serializer.GoogleGeoCodeResponseDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonDeserialize( using = GoogleGeoCodeResponseDeserializer.class )
public class GoogleGeoCodeResponse implements Parcelable {
	
	private String status;
	private ArrayList<GeolocatedObject> geolocatedObjects;

	public GoogleGeoCodeResponse() {
		super();
	}
	
	public GoogleGeoCodeResponse(String status, ArrayList<GeolocatedObject> geolocatedObjects) {
		super();
		this.status = status;
		this.geolocatedObjects = geolocatedObjects;
	}
	
	/**
	 * Builds a fresh list, left empty when the stored count is 0. GeolocatedObject's class loader
	 * is passed so that readParcelable can find that class.
	 */
	public GoogleGeoCodeResponse(Parcel in) {	
		status = in.readString();
		int size = in.readInt();
		geolocatedObjects = new ArrayList<GeolocatedObject>();
		for( int i=0; i < size ; i++ ) {
			GeolocatedObject geolocatedObject = in.readParcelable(GeolocatedObject.class.getClassLoader());
			geolocatedObjects.add(geolocatedObject);
		}
	}


	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the held list itself, so a caller's changes show up in this response.
	 */
	public ArrayList<GeolocatedObject> getGeolocatedObjects() {
		return geolocatedObjects;
	}
	public void setGeolocatedObjects(ArrayList<GeolocatedObject> geolocatedObjects) {
		this.geolocatedObjects = geolocatedObjects;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append( "status=" ).append( status );
        sb.append( ", " ).append("geolocatedObjects=").append( geolocatedObjects );
        return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * geolocatedObjects must be non-null here; the no-arg constructor leaves it null until
	 * setGeolocatedObjects is called.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeInt(geolocatedObjects.size());
		for (GeolocatedObject geolocatedObject : geolocatedObjects) {
			dest.writeParcelable(geolocatedObject, flags);
		}		
	}
	
	 public static final Parcelable.Creator<GoogleGeoCodeResponse> CREATOR = new Parcelable.Creator<GoogleGeoCodeResponse>() {
	    
		  public GoogleGeoCodeResponse createFromParcel(Parcel in) {
			  return new GoogleGeoCodeResponse(in); 
		  }
	    
		  public GoogleGeoCodeResponse[] newArray(int size) {
			  return new GoogleGeoCodeResponse[size];
		  }
	};


}
