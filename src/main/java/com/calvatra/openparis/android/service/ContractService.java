/*
 * Manages bike-sharing contracts: it lists and stores them through ContractDAO, downloads the
 * contract list from the JCDecaux API through the REST client, and finds the contract nearest to a
 * position. There are two nearest-contract searches. One takes an Android Location and scans full
 * Contract objects; the other takes a map LatLng and scans the DAO's map of contract names to
 * locations.
 */
package com.calvatra.openparis.android.service;

import android.location.Location;

import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.Contract;
import com.calvatra.openparis.android.persistence.dao.database.ContractDAO;
import com.calvatra.openparis.android.rest.OpenParisRestClient;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@EBean
public class ContractService {

	@Bean
	OpenParisRestClient restClient;

	@Bean
	ContractDAO contractDAO;

	@StringRes
	String apiKey;

	@StringRes
	String jcdecauxRootUrl;

	public List<Contract> all() {
		return contractDAO.all();
	}

	public void createContracts(Collection<Contract> contractsList) {
		contractDAO.createContracts(contractsList);
	}

	public String getNearestCityFromLocation(Location location) {
		List<Contract> contracts = all();
		// A distance of 0.0 means no contract has been chosen yet, so the first contract is taken,
		// and later ones replace it only when strictly closer. With no contracts the result is
		// null.
		double nearestContractDistance = 0.0;
		String nearestContractName = null;
		for (Contract contract : contracts) {
			double distanceToContract = DistanceUtils.getDistanceBetweenTwoCoordinates(
					location.getLatitude(), location.getLongitude(), contract.getLat(), contract.getLng());
			if(nearestContractDistance == 0.0 || distanceToContract < nearestContractDistance) {
				nearestContractDistance = distanceToContract;
				nearestContractName = contract.getName();
			}
		}
		return nearestContractName;
	}

	public Collection<Contract> retrieveContractsList() throws JsonParseException,
			JsonMappingException, IOException {
		// The URL is the root URL with the contracts path and the key resource; the JSON is mapped
		// to a Contract collection, and the declared exceptions propagate to the caller.
		return restClient.executeGZipGetRequestAndReadValue(
				jcdecauxRootUrl + "contracts?apiKey=" + apiKey,
				new TypeReference<Collection<Contract>>() {
				});
	}

	/**
	 * Finds the nearest contract from the given location.
	 */
	public String getContractFromLatLng(LatLng location) {

		Map<String, LatLng> contractsLocation = contractDAO.allContractsLocation();

		Set<Map.Entry<String, LatLng>> contracts = contractsLocation.entrySet();
		Iterator<Map.Entry<String, LatLng>> iter = contracts.iterator();
		// The value -1 means no distance has been recorded yet, so the first entry always wins,
		// and after that only a strictly smaller distance replaces it. Ties therefore keep the
		// earlier entry in the map's iteration order, and an empty map leaves resultTown null.
		double minSum = -1;
		double sum;
		String currentTownToCheck;
		Map.Entry<String, LatLng> tmpEntry;
		String resultTown = null;
		LatLng loc; 
		while(iter.hasNext()) {
			tmpEntry = iter.next();
			currentTownToCheck = tmpEntry.getKey();
			loc = tmpEntry.getValue();
			sum = DistanceUtils.getDistanceBetweenTwoCoordinates(
					location.latitude, location.longitude, loc.latitude, loc.longitude);
			if(minSum == -1) {
				minSum = sum;
				resultTown = currentTownToCheck;
			} else {
				if(minSum > sum) {
					minSum = sum;
					resultTown = currentTownToCheck;
				}
			}
		}
		LogWrapper.debug(getClass(), "The nearest bikes contract is " + resultTown);
		return resultTown;
	}

}
