/*
 * Maps a BikeStation's state to drawables for its free-stands and available-bikes images. It also
 * formats how long ago the station was updated as a localized string counted in seconds, minutes,
 * hours or days.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.BikeStation;

import java.util.Date;

public class BikeStationUtils {

	/**
	 * Durations in milliseconds; ONE_DAY is 86,400,000, which still fits in an int.
	 */
	private final static int ONE_SECOND = 1000;
	private final static int ONE_MINUTE = ONE_SECOND * 60;
	private final static int ONE_HOUR = ONE_MINUTE * 60;
	private final static int ONE_DAY = ONE_HOUR * 24;

	public static int getBackgroundResFromFreeStands(BikeStation bikeStation) {
		// Any state not listed in the switch keeps the full-stands image.
		int backgroundResId = R.drawable.img_stands_full;
		switch (bikeStation.getState()) {
		case FEW_PLACES:
			backgroundResId = R.drawable.img_stands_few;
			break;
		case FULL:
			backgroundResId = R.drawable.img_stands_empty;
			break;
		case OUTDATED:
			backgroundResId = R.drawable.img_stands_na;
			break;
		}
		return backgroundResId;
	}

	public static int getBackgroundResFromAvailableBikes(BikeStation bikeStation) {
		// Any state not listed in the switch keeps the full-bikes image.
		int backgroundResId = R.drawable.img_bikes_full;
		switch (bikeStation.getState()) {
		case EMPTY:
			backgroundResId = R.drawable.img_bikes_empty;
			break;
		case FEW_BIKES:
			backgroundResId = R.drawable.img_bikes_few;
			break;
		case OUTDATED:
			backgroundResId = R.drawable.img_bikes_na;
			break;
		}
		return backgroundResId;
	}

	public static String getLastUpdateText(Context context, BikeStation bikeStation) {
		long currentTimeInMillis = new Date().getTime();
		// Age in milliseconds, measured against epoch milliseconds from Date, so getLastUpdate has
		// to use the same epoch-millisecond scale.
		long updateDate = currentTimeInMillis - bikeStation.getLastUpdate();
		String result;
		// Uses the largest unit the age reaches and truncates, e.g. 5,400,000 ms is 1.5 h, so the
		// hours string gets 1. A negative age, from a timestamp ahead of the clock, lands in this
		// seconds branch.
		if (updateDate < ONE_MINUTE) {
			result = context.getString(R.string.lastUpdateSeconds, updateDate / ONE_SECOND);
		} else if (updateDate < ONE_HOUR) {
			result = context.getString(R.string.lastUpdateMinutes, updateDate / ONE_MINUTE);
		} else if (updateDate < ONE_DAY) {
			result = context.getString(R.string.lastUpdateHours, updateDate / ONE_HOUR);
		} else {
			result = context.getString(R.string.lastUpdateDays, updateDate / ONE_DAY);
		}
		return result;
	}
}
