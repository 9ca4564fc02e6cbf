/*
 * Reads and stores line routes by delegating to LineRouteDAO, looking routes up by line name with
 * or without a direction filter.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.persistence.dao.database.LineRouteDAO;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;

import java.util.Collection;
import java.util.List;

@EBean
public class LineRouteService {

	@Bean
    LineRouteDAO lineRouteDAO;

	public List<LineRoute> byLineName(String lineName) {
		return lineRouteDAO.byLineName(lineName);
	}

	/**
	 * The direction is passed unchanged to the DAO; this is the only difference from the
	 * one-argument lookup.
	 */
	public List<LineRoute> byLineName(String lineName, int direction) {
		return lineRouteDAO.byLineName(lineName, direction);
	}

	public void createLinesRoute(Collection<LineRoute> lineRoutes) {
		lineRouteDAO.createLinesRoute(lineRoutes);
	}

}
