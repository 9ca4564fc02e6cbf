/*
 * Exposes station lookups by handing every call unchanged to the injected AllStationsDAO, paging
 * the results with a start offset and a maximum result count.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.dao.database.AllStationsDAO;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;

import java.util.List;

@EBean
public class AllStationsService {

    @Bean
    AllStationsDAO allStationsDAO;

    public List<Station> all(int from, int maxResult) {
        return allStationsDAO.all(from, maxResult);
    }

    public List<Station> byName(String name, int from, int maxResult) {
        return allStationsDAO.byName(name, from, maxResult);
    }

}
