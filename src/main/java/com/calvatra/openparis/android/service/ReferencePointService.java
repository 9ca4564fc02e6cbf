/*
 * Manages stored reference points through ReferencePointDAO and turns free-text addresses into
 * geocoding results through the REST client. The storage calls go straight to the DAO. The
 * geocoder base URL is a string resource injected into geocoderRootUrl.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.GoogleGeoCodeResponse;
import com.calvatra.openparis.android.persistence.dao.database.ReferencePointDAO;
import com.calvatra.openparis.android.rest.OpenParisRestClient;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

@EBean
public class ReferencePointService {

    @Bean
    ReferencePointDAO referencePointDAO;

    @Bean
    OpenParisRestClient restClient;

    @StringRes
    String geocoderRootUrl;

    public List<GeolocatedObject> all() {
        return referencePointDAO.all();
    }

    public int count() {
        return referencePointDAO.count();
    }

    public GeolocatedObject add(GeolocatedObject referencePoint) {
        // A null point returns null without reaching the DAO.
        return (referencePoint == null) ? null : referencePointDAO.add(referencePoint);
    }

    public void delete(GeolocatedObject referencePoint) {
        referencePointDAO.delete(referencePoint);
    }

    public boolean exist(String referencePointName) {
        return referencePointDAO.exist(referencePointName);
    }

    public GoogleGeoCodeResponse retrieveFromAddress(String address) throws JsonParseException, JsonMappingException, IOException {
        // The address is URL-encoded as UTF-8, so spaces and accents survive in the query string;
        // "10 rue X" becomes "10+rue+X". The base URL must end where "json?" can be appended
        // directly. Parsing failures come out as the declared Jackson or IO exceptions.
        return restClient.executeGetRequestAndReadValue(
                geocoderRootUrl + "json?sensor=true&address=" + URLEncoder.encode(address, "UTF-8"),
                GoogleGeoCodeResponse.class);
    }

    public GeolocatedObject nearestReferencePoint(double lat, double lng, int distance) {
        return referencePointDAO.nearestReferencePoint(lat, lng, distance);
    }
}
