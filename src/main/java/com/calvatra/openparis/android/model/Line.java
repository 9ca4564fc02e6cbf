/*
 * Names a transit line and its Type. It travels in a Parcel as two strings: the name, then the
 * enum constant's name, which the Parcel constructor turns back into a Type with valueOf.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Line implements Parcelable {
	
	public enum Type {
		BUS, SUBWAY, RER, TRAM, UNKNOWN
	};

	private String lineName;
	private Type lineType;	
	
	public Line(String lineName, Type lineType) {
		super();
		this.lineName = lineName;
		this.lineType = lineType;
	}

	public Line(Parcel in) {
		lineName = in.readString();
		lineType = Line.Type.valueOf(in.readString());
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public Type getLineType() {
		return lineType;
	}


	public void setLineType(Type lineType) {
		this.lineType = lineType;
	}
	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("lineName=").append(lineName);
		sb.append(", ").append("lineType=").append(lineType.toString());
		return sb.toString();
	}

	/**
	 * Only lineName is compared, so the same name with a different Type counts as equal. The other
	 * line's name must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o == this) {
				result = true;
			} else {
				if (o instanceof Line) {
					Line line = (Line) o;
					result = line.getLineName().equals(lineName);
				}
			}
		}
		return result;
	}

	/**
	 * Hashes lineName alone, in step with equals.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder b = new HashCodeBuilder();
		b.append(lineName);
		return b.toHashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * lineType must be non-null, since name() is called on it; toString has the same need.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lineName);
		dest.writeString(lineType.name());
	}

	public static final Parcelable.Creator<Line> CREATOR = new Parcelable.Creator<Line>() {

		public Line createFromParcel(Parcel in) {
			return new Line(in);
		}

		public Line[] newArray(int size) {
			return new Line[size];
		}
	};

}
