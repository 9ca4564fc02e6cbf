/*
 * Keeps the user's favourite stations through FavoriteStationDAO, adding debug logging around add
 * and delete.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.dao.database.FavoriteStationDAO;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;

import java.util.List;

@EBean
public class FavoriteStationService {

	@Bean
	FavoriteStationDAO savedStationDAO;

	public long count(){
		return savedStationDAO.count();
	}

	public void add(Station station) {
		// A null station is skipped without touching the DAO or the log.
		if(station != null) {
			savedStationDAO.add(station);
			LogWrapper.debug(getClass(), "Favorite station (id=" + station.getId() + ") inserted if not exists into the database.");
		}
	}

	public boolean isSaved(Station station) {
		return savedStationDAO.isSaved(station);
	}

	public void delete(Station station) {
		// Unlike add, delete has no null check: the log line reads station.getId(), so a null
		// station fails there at the latest.
		savedStationDAO.delete(station);
		LogWrapper.debug(getClass(), "Favorite station (id=" + station.getId() + ") deleted from the database.");
	}

	public List<Station> all() {
		return savedStationDAO.all();
	}

}
