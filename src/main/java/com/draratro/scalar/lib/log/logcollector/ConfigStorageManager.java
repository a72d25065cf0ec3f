package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.logcollector.LogCollector.LogResult;
import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

/**
 * <strong>SDK internal class</strong><br>
 * <br>
 * Handles the config table in the database
 * 
 */
public class ConfigStorageManager {
	private static final String		TABLE_CONFIG					= "Config";
	private static final String		COLUMN_KEY						= "Key";
	private static final String		COLUMN_VALUE					= "Value";
	/**
	 * The UNIQUE constraint on Key lets each key hold only one row, so a plain store() of an
	 * existing key fails at insert. Use storeOrUpdate to replace a value.
	 */
	private static final String		STRUCTURE_TABLE_CONFIG			= COLUMN_KEY
																				+ " TEXT, "
																				+ COLUMN_VALUE
																				+ " TEXT, "
																				+ "UNIQUE ("
																				+ COLUMN_KEY
																				+ ")";
	/**
	 * Both limits count Java chars and are checked in store and update. storeOrUpdate relies on
	 * those two for the check.
	 */
	private static final int		KEY_STRINGLENGTHLIMIT			= 300;
	private static final int		VALUE_STRINGLENGTHLIMIT			= 300;

	private final DatabaseAccessor	database;
	private String					configTable;

	private boolean					isInitialized;

	/**
	 * Constructor. Sets up the config table name for the application.
	 * 
	 * @param appID
	 *            An application ID
	 */
	ConfigStorageManager(int appID, DatabaseAccessor databaseAccessor) {

		Validate.notNull(databaseAccessor, "Database cannot be null");
		Validate.positive(appID, "AppID cannot be zero or negative");

		database = databaseAccessor;
		// Each application gets its own table; for example, appID 7 gives "Config_7".
		configTable = TABLE_CONFIG + "_" + appID;
		isInitialized = false;

	}

	/**
	 * Initializes the config table
	 */
	public void initialize() {
		try {
			// The accessor's connect and close calls do nothing, so it must already have been
			// opened with open() or the table calls throw. Locking on it keeps each sequence from
			// interleaving with other users of the same accessor.
			synchronized (database) {
				database.connectToDatabase();
				database.createTableIfNotExists(configTable,
						STRUCTURE_TABLE_CONFIG);
				database.closeConnection();
				// This is set only after table creation succeeds. After an exception it stays
				// false, and the next store, update or getValue retries initialization.
				isInitialized = true;
			}
		} catch (LogDatabaseException e) {
			ShowDebugLog.logStackTrace(e);
		}
	}

	/**
	 * Stores config entries
	 * 
	 * @param key
	 *            Key for the config entry
	 * @param value
	 *            Value for the config entry
	 * @return = If succeeded, LogResult.OK is returned.<br>
	 *         = Otherwise, LogResult.OPERATION_FAILED or LogResult.UNKNOWN is
	 *         returned.
	 */
	public LogResult store(String key, String value) {

		Validate.notNull(key, "Config key should not be null");
		Validate.notNull(value, "Config value should not be null");

		if (key.length() > KEY_STRINGLENGTHLIMIT) {
			throw new IllegalArgumentException("Config key is too long");
		}

		if (value.length() > VALUE_STRINGLENGTHLIMIT) {
			throw new IllegalArgumentException("Config value is too long");
		}

		if (isInitialized == false) {
			initialize();
			if (isInitialized == false) {
				return LogResult.OPERATION_FAILED;
			}
		}

		try {

			LogContent content = new LogContent();
			content.addField(COLUMN_KEY, key);
			content.addField(COLUMN_VALUE, value);

			synchronized (database) {
				database.connectToDatabase();
				long rowID = database.insert(configTable, content);
				database.closeConnection();

				// A negative row ID is reported as UNKNOWN, not OPERATION_FAILED.
				if (rowID < 0) {
					return LogResult.UNKNOWN;
				}
			}
			return LogResult.OK;
		} catch (LogDatabaseException e) {
			ShowDebugLog.logStackTrace(e);
			return LogResult.OPERATION_FAILED;
		}
	}

	/**
	 * Stores or updates a config entry.<br>
	 * <br>
	 * If the key already exists, the value corresponding to the key is updated.
	 * If not, a new entry is stored in the database.
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 * @return = If the key already exists and the value is updated, LogResult.OK is returned.<br>
	 *         = If the entry is stored, LogResult.OK is returned.<br>
	 *         = If failed, LogResult.OPERATION_FAILED is returned.
	 */
	public LogResult storeOrUpdate(String key, String value) {

		Validate.notNull(key, "key should not be null");
		Validate.notNull(value, "value should not be null");

		if (isInitialized == false) {
			initialize();
			if (isInitialized == false) {
				return LogResult.OPERATION_FAILED;
			}
		}

		try {

			LogContent content = new LogContent();
			content.addField(COLUMN_KEY, key);
			content.addField(COLUMN_VALUE, value);

			synchronized (database) {
				database.connectToDatabase();
				// Double quotes in the key are doubled inside the quoted literal; for example, a"b
				// becomes "a""b".
				LogDatabaseResultSet resultSet = database
						.query("SELECT * FROM " + configTable + " WHERE "
								+ COLUMN_KEY + "=\"" + key.replace("\"", "\"\"") + "\"");
				resultSet.moveToFirst();

				if (resultSet.isAfterLast() == true) {
					resultSet.close();
					database.closeConnection();
					// This calls store while still holding the lock, which works because Java
					// monitors are reentrant.
					return store(key, value);
				} else {
					resultSet.close();
					database.closeConnection();
				}
			}

			// The update row count is not checked, so OK is returned whenever no exception is
			// thrown.
			update(key, value);
		} catch (LogDatabaseException e) {
			ShowDebugLog.logStackTrace(e);
			return LogResult.OPERATION_FAILED;
		}
		return LogResult.OK;
	}

	/**
	 * Updates a config entry
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 * @return The number of rows updated
	 */
	public int update(String key, String value) throws LogDatabaseException {

		Validate.notNull(key, "key should not be null");
		Validate.notNull(value, "value should not be null");

		if (key.length() > KEY_STRINGLENGTHLIMIT) {
			throw new IllegalArgumentException(
					"Update key is too long: MAX=300, value length="
							+ value.length());
		}

		if (value.length() > VALUE_STRINGLENGTHLIMIT) {
			throw new IllegalArgumentException(
					"Update value is too long: MAX=300, key length="
							+ key.length());
		}

		if (isInitialized == false) {
			initialize();
			if (isInitialized == false) {
				// Unlike store and storeOrUpdate, this method and getValue report a failed
				// initialization by throwing instead of returning a result.
				throw new LogDatabaseException("Could not initialize");
			}
		}

		LogContent updateValue = new LogContent();
		updateValue.addField(COLUMN_VALUE, value);
		String whereClause = COLUMN_KEY + "=" + "\"" + key.replace("\"", "\"\"") + "\"";

		synchronized (database) {
			database.connectToDatabase();
			int rowCount = database.update(configTable, updateValue,
					whereClause);
			database.closeConnection();
			return rowCount;
		}
	}

	/**
	 * Gets the corresponding value to the key.
	 * 
	 * @param key
	 *            Key to search the config entry for
	 * 
	 * @return Value in the entry, or null if there is none
	 */
	public String getValue(String key) throws LogDatabaseException {
		Validate.notNull(key, "key should be not null");

		if (isInitialized == false) {
			initialize();
			if (isInitialized == false) {
				throw new LogDatabaseException("Can not initialize config table");
			}
		}

		String sql = "SELECT * FROM " + configTable + " WHERE " + COLUMN_KEY
				+ "=\"" + key.replace("\"", "\"\"") + "\"";
		synchronized (database) {
			database.connectToDatabase();
			LogDatabaseResultSet resultSet = database.query(sql);
			resultSet.moveToFirst();
			String value = null;
			// The result is null when no row has the key.
			if (resultSet.isAfterLast() == false) {
				value = resultSet.getString(COLUMN_VALUE);
			}
			resultSet.close();
			database.closeConnection();

			return value;
		}
	}

}
