package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.Contract;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store contracts into database.
 */

@EBean(scope = Scope.Singleton)
public class ContractDAO {

	/**
	 * Geographical location of each contract, by contract name. The contracts
	 * json file doesn't contain these coordinates, so they are entered
	 * manually into this map.
	 */
	private static Map<String, LatLng> contractsLocation = new HashMap<String, LatLng>();

	@RootContext
	Context context;

	/**
	 * The map is static but filled here. getInstance_ builds only one instance, so this normally
	 * runs once, and a repeat would only replace the same entries. Keys must match contract names
	 * exactly as they appear in contracts.json, because addLatLngToContracts looks coordinates up
	 * by name.
	 */
	public ContractDAO() {
		contractsLocation.put("Creteil", new LatLng(48.790422, 2.455575));
		contractsLocation.put("Marseille", new LatLng(43.296492, 5.369782));
		contractsLocation.put("Besancon", new LatLng(47.237841, 6.024047));
		contractsLocation.put("Rouen", new LatLng(49.443237, 1.099973));
		contractsLocation.put("Bruxelles-Capitale", new LatLng(50.850345, 4.351693));
		contractsLocation.put("Cergy-Pontoise", new LatLng(49.051848, 2.035720));
		contractsLocation.put("Lyon", new LatLng(45.764054, 4.835800));
		contractsLocation.put("Toyama", new LatLng(36.695965, 137.213422));
		contractsLocation.put("Santander", new LatLng(43.462496, -3.809582));
		contractsLocation.put("Goteborg", new LatLng(57.708770, 11.973198));
		contractsLocation.put("Nantes", new LatLng(47.218333, -1.553542));
		contractsLocation.put("Namur", new LatLng(50.465150, 4.867908));
		contractsLocation.put("Amiens", new LatLng(49.894175, 2.295745));
		contractsLocation.put("Paris", new LatLng(48.856665, 2.352222));
		contractsLocation.put("Ljubljana", new LatLng(46.056455, 14.508030));
		contractsLocation.put("Valence", new LatLng(39.469976, -0.376476));
		contractsLocation.put("Stockholm", new LatLng(59.328902, 18.064789));
		contractsLocation.put("Nancy", new LatLng(48.691911, 6.184119));
		contractsLocation.put("Seville", new LatLng(37.388091, -5.982293));
		contractsLocation.put("Mulhouse", new LatLng(47.750787, 7.335407));
		contractsLocation.put("Luxembourg", new LatLng(49.611617, 6.131596));
		contractsLocation.put("Toulouse", new LatLng(43.604650, 1.444138));
	}

	/**
	 * Get all the contracts from database.
	 * 
	 * @return All the contracts.
	 */
	public synchronized List<Contract> all() {
		// When the table is empty, the contracts are parsed from the asset file and written to the
		// table, so later calls read them from the database. On that first call the returned list
		// is the one parsed from the file, not one read back from the table.
		List<Contract> contracts = new ArrayList<Contract>();

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbReadable = dbHelper.getReadableDatabase();

		try {
			int nbContracts = 0;
			Cursor countCursor = dbReadable.rawQuery("SELECT COUNT(*) FROM bike_contract", null);
			try {
				if (countCursor.moveToFirst()) {
					nbContracts = countCursor.getInt(0);
				}
			} finally {
				countCursor.close();
			}

			// A count of zero is the only trigger for seeding from the asset file; a table with
			// any rows is never reloaded here.
			if (nbContracts <= 0) {
				contracts = contractsFromJson();
				createContracts(contracts);

			} else {
				Cursor cursor = dbReadable.query("bike_contract", null, null, null, null, null, null);
				try {
					if (cursor.moveToFirst()) {
						do {
							Contract contract = cursorToContract(cursor);
							if (contract != null) {
								contracts.add(contract);
							}
						} while (cursor.moveToNext());
					}

				} finally {
					cursor.close();
				}
			}

		} finally {
			// Closed in finally so the database is released even if a cursor call throws.
			dbReadable.close();
		}

		return contracts;
	}

	/**
	 * Get Contract object from a Cursor object.
	 * 
	 * @param cursor The cursor.
	 * @return Contract object.
	 */
	private Contract cursorToContract(Cursor cursor) {
		Contract contract = null;
		if (cursor != null) {
			// Columns are looked up by name, so these names must match the bike_contract schema
			// and contractToContentValues.
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String commercial_name = cursor.getString(cursor.getColumnIndex("commercial_name"));
			double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
			contract = new Contract(name, commercial_name, lat, lng);
		}
		return contract;
	}

	/**
	 * <p>Remove all contracts and create new one in the bike contract table. A
	 * transaction is created into the database in order to delete and create all
	 * the contracts.</p>
	 * 
	 * @param contractsList The contracts to store in database.
	 * @return The given contracts.
	 */
	public synchronized Collection<Contract> createContracts(Collection<Contract> contractsList) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();

		// The delete and all inserts share one transaction. If anything throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, so the previous
		// contracts stay in place.
		dbWritable.beginTransaction();
		try {
			// Delete all the contracts to insert new values.
			dbWritable.delete("bike_contract", null, null);

			// Insert all the contracts into the database.
			for (Contract contract : contractsList) {
				ContentValues newValues = contractToContentValues(contract);
				dbWritable.insert("bike_contract", null, newValues);
			}
			dbWritable.setTransactionSuccessful();

		} finally {
			dbWritable.endTransaction();
			dbWritable.close();
		}

		// The same collection passed in is returned, not a copy read from the table.
		return contractsList;
	}

	/**
	 * Get instance of ContentValues object from Contract object.
	 * 
	 * @param contract The contract object.
	 * @return Instance of ContentValues object.
	 */
	private ContentValues contractToContentValues(Contract contract) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", contract.getName());
		contentValues.put("commercial_name", contract.getCommercial_name());
		contentValues.put("latitude", contract.getLat());
		contentValues.put("longitude", contract.getLng());
		return contentValues;
	}

	/**
	 * Get all the contracts location.
	 * 
	 * @return All the contracts location.
	 */
	public synchronized Map<String, LatLng> allContractsLocation() {
		return contractsLocation;
	}

	/**
	 * Set the coordinates of each contract from the contracts location map.
	 * 
	 * @param contractsList The contracts to update.
	 */
	private void addLatLngToContracts(Collection<Contract> contractsList) {
		// Every contract name needs an entry in contractsLocation. Any coordinates that came from
		// the file are overwritten with the map values.
		for (Contract contract : contractsList) {
			LatLng contractLatLng = contractsLocation.get(contract.getName());
			contract.setLat(contractLatLng.latitude);
			contract.setLng(contractLatLng.longitude);
		}
	}

	/**
	 * Parse the contracts.json file to get all the contracts.
	 * 
	 * @return List of Contract objects from Json files.
	 */
	private List<Contract> contractsFromJson() {

		try {
			AssetManager assetManager = context.getResources().getAssets();
			InputStream inputStream = assetManager.open("contracts.json");

			ObjectMapper mapper = new ObjectMapper();
			// The file is read as a JSON array of contracts. The cast to List relies on Jackson
			// building an ArrayList when asked for a Collection.
			List<Contract> contracts = (List<Contract>) mapper.readValue(inputStream, new TypeReference<Collection<Contract>>() {
			});
			LogWrapper.debug(getClass(), "All contracts retrieved from asset file.");

			addLatLngToContracts(contracts);
			return contracts;

		} catch (JsonParseException e) {
			LogWrapper.error(getClass(), "An error occur during the Json parsing.", e);
		} catch (JsonMappingException e) {
			LogWrapper.error(getClass(), "An error occur during the Json mapping.", e);
		} catch (IOException e) {
			LogWrapper.warning(getClass(), "Unable to find file contracts.json in asset folder.");
		}

		return null;
	}
}
