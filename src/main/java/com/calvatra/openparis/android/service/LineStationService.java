/*
 * Serves line stations by handing storage and lookups to the injected LineStationDAO and adding
 * logic in memory on top of them. The DAO's area query is filtered by exact distance.
 * getNearestStations sorts that result and cuts it to a maximum count, and getSuggestedStations
 * reduces it to one bus or tram stop per line. The schedule queries turn the current calendar
 * month into a period before calling the DAO.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.dao.database.LineStationDAO;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.utils.StationUtils;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Line Station business service
 *
 */
@EBean
public class LineStationService implements StationService<LineStation> {

    @Bean
    LineStationDAO lineStationDAO;

    /**
     * Read only by getSuggestedStations, for the suggestion radius.
     */
    @Pref
    OpenParisPrefs_ prefs;

    @Override
    public List<LineStation> all() {
        return lineStationDAO.all();
    }

    @Override
    public List<LineStation> all(int maxResult) {
        return lineStationDAO.all(maxResult);
    }

    @Override
    public List<LineStation> allAroundPoint(double latitude, double longitude, int radius) {
        // Each station the DAO returns is checked again against the exact radius below. A null or
        // empty DAO result gives an empty list, never null.
        List<LineStation> lineStations = lineStationDAO.allAroundPoint(latitude, longitude, radius);
        List<LineStation> lineStationsAroundPoint = new ArrayList<>();
        if (lineStations != null && !lineStations.isEmpty()) {
            for (LineStation lineStation : lineStations) {
                // The distance is multiplied by 1000 before it is compared with the radius in
                // metres. A distance of 0.35 gives 350 and passes a radius of 400, while 0.45
                // gives 450 and is dropped. A station exactly on the radius is kept.
                if (lineStation.getDistanceToGeolocatedObject(latitude, longitude) * 1000 <= radius) {
                    lineStationsAroundPoint.add(lineStation);
                }
            }
        }
        return lineStationsAroundPoint;
    }

    @Override
    public LineStation byId(String id) {
        return lineStationDAO.byId(id);
    }

    public List<LineStation> byLineName(String lineName) {
        return lineStationDAO.byLineName(lineName);
    }

    public List<LineStation> byLineName(String lineName, int direction) {
        return lineStationDAO.byLineName(lineName, direction);
    }

    @Override
    public void createStations(Collection<LineStation> lineStationsList) {
        lineStationDAO.createStations(lineStationsList);
    }

    @Override
    public void updateStation(LineStation station) {
        lineStationDAO.updateStation(station);
    }

    @Override
    public List<LineStation> getNearestStations(final double latitude, final double longitude, int maxResult, int radius) {
        // Sorting in place is allowed here because allAroundPoint builds a new list on each call.
        List<LineStation> lineStations = allAroundPoint(latitude, longitude, radius);
        // Sort it by the nearest to the given point
        List<LineStation> sortedStations;
        if (lineStations != null && !lineStations.isEmpty()) {
            // Sorts in ascending order of distance to the given point, so the nearest comes first.
            Collections.sort(lineStations, new Comparator<Station>() {

                @Override
                public int compare(Station station1, Station station2) {
                    double distance1 = station1.getDistanceToGeolocatedObject(latitude, longitude);
                    double distance2 = station2.getDistanceToGeolocatedObject(latitude, longitude);
                    if (distance1 < distance2) {
                        return -1;
                    } else if (distance1 > distance2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // subList is a view of the sorted list, cut to maxResult. With 7 stations and
            // maxResult 5 the five nearest are returned, and with 3 stations all three are
            // returned.
            sortedStations = lineStations.subList(0, Math.min(maxResult, lineStations.size()));
        } else {
            sortedStations = new ArrayList<>();
        }

        return sortedStations;
    }

    public List<LineStation> getSuggestedStations(Station referenceStation) {
        // Holds the line names already covered. Seeding it with the reference station's own line
        // keeps that line out of the suggestions.
        Set<String> suggestedLinesName = new HashSet<>();
        if (referenceStation instanceof LineStation) {
            LineStation referenceLineStation = (LineStation) referenceStation;
            suggestedLinesName.add(referenceLineStation.getLine().getLineName());
        }
        List<LineStation> suggestedStations = new ArrayList<>();
        List<LineStation> allAroundPoint = allAroundPoint(referenceStation.getLat(), referenceStation.getLng(), prefs.suggestionRadius().get());
        for (LineStation lineStation : allAroundPoint) {
            if (lineStation.getLine().getLineType() == Line.Type.BUS || lineStation.getLine().getLineType() == Line.Type.TRAM) {
                if (!suggestedLinesName.contains(lineStation.getLine().getLineName())) {
                    suggestedStations.add(lineStation);
                    suggestedLinesName.add(lineStation.getLine().getLineName());
                }
            }
        }
        return suggestedStations;
    }

    /**
     * @param id            : lineStationId
     * @param timeplot      : désigne la plage horaire
     */
    public Map<Integer, List<Integer>> getNextSchedules(String id, int timeplot, int numberOfInterval) {

        // Calendar.MONTH counts from zero, so January is 0. StationUtils maps it to the schedule
        // period passed to the DAO.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        return lineStationDAO.getNextSchedules(id, StationUtils.getLineStationPeriod(month), timeplot, numberOfInterval);
    }

    public Map<Integer, List<String>> getFirstAndLastSchedules(String id) {
        // Uses the same month-to-period lookup as getNextSchedules, so both queries read the
        // current period.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        return lineStationDAO.getFirstAndLastSchedules(id, StationUtils.getLineStationPeriod(month));
    }

    @Override
    public LineStation getNearestStation(double latitude, double longitude) {
        // Takes no radius, unlike getNearestStations.
        return lineStationDAO.getNearestStation(latitude, longitude);
    }
}
