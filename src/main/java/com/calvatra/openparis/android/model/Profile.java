/*
 * Named list of line names with an activated flag, passed between components as a Parcelable. The
 * constructors keep the given list itself and getLinesName returns that same list, so changes made
 * through either reference show in the profile.
 */
package com.calvatra.openparis.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A named set of line names. id is the profile row id, set by ProfileDAO.add.
 */
public class Profile implements Parcelable {

	private long id;
	private String name;
	private List<String> linesName;
	private boolean activated;

	public Profile(long id, String name, List<String> linesName, boolean activated) {
		super();
		this.id = id;
		this.name = name;
		this.linesName = linesName;
		this.activated = activated;
	}

	public Profile(String name, List<String> linesName, boolean activated) {
		this(0, name, linesName, activated);
	}

	public Profile(Parcel in) {
		id = in.readLong();
		name = in.readString();
		// createStringArrayList builds a new list from what writeStringList wrote, so an
		// unparceled profile shares no list with the sender.
		linesName = in.createStringArrayList();
		// The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
		activated = (in.readByte() == 1);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getLinesName() {
		return linesName;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeStringList(linesName);
		dest.writeByte((byte) (activated ? 1 : 0));
	}

	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {

		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

}
