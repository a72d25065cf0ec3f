package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.logcollector.LogCollector.LogResult;
import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

/**
 * <strong>SDK internal class</strong><br>
 * <br>
 * Handles the log configuration stored in the config table.<br>
 * <br>
 * 
 */
public class LogConfig {
	private static final String		KEY_LOGMODE				= "LOG_MODE";
	private static final String		KEY_LOGUPLOADBLOCKSIZE	= "LOG_BLOCKSIZE";
	private static final String		KEY_UPLOADMODE			= "UPLOAD_MODE";
	private static final String		KEY_SIZEVALUE			= "UPLOAD_SIZEVALUE";
	/**
	 * This default block size is written by setDefaults.
	 */
	private static final int		VALUE_LOGUPLOADBLOCKSIZE	= 20;

	private LogMode					logMode;
	private UploadOption			uploadOption;
	private int						logUploadBlockSize;
	private ConfigStorageManager	configStore;

	LogConfig(ConfigStorageManager manager) throws LogDatabaseException {
		Validate.notNull(manager, "ConfigStorageManager cannot be null");

		configStore = manager;
		initialize();
	}

	private void initialize() throws LogDatabaseException {

		configStore.initialize();
		ShowDebugLog.d("LOG", "LogConfig::initialize Check for Config entries");

		// This must exist before setDefaults runs, because setDefaults reads its mode.
		uploadOption = new UploadOption();

		// Currently we only check one field for initialization (logBlockSize)
		if (configStore.getValue(KEY_LOGUPLOADBLOCKSIZE) == null) { 
			// A missing block-size entry marks the table as unset. setDefaults writes that key
			// last, so a run that stopped partway leaves it missing and the defaults are written
			// again.
			ShowDebugLog.d("LOG", "LogConfig::initialize Initializing Config Table");
			setDefaults();
		} else { // Load values from DB
			// Set Log Upload Mode
			logMode = LogMode.decode(Integer.parseInt(configStore
					.getValue(KEY_LOGMODE)));

			// Set Upload Option
			uploadOption.setMode(LogUploadMode.decode(Integer
					.parseInt(configStore.getValue(KEY_UPLOADMODE))));

			// Set Values for each option
			switch (uploadOption.getMode()) {
				// If any of these keys is missing, getValue returns null and parseInt throws
				// NumberFormatException. Values that are not numbers throw the same way.
				case UPLOADBYSIZE:
					uploadOption.setValue(Integer.parseInt(configStore
							.getValue(KEY_SIZEVALUE)));
					logUploadBlockSize = Integer.parseInt(configStore
							.getValue(KEY_LOGUPLOADBLOCKSIZE));
					break;
	
				default:
					// Only UPLOADBYSIZE is supported, so any other stored mode stops construction.
					throw new IllegalStateException("Unknown upload mode"); 
			}

		}
	}

	/**
	 * Sets the config to default settings.
	 * 
	 * @return = LogResult.OK if the settings were successful; otherwise the result of the failed store
	 */
	public LogResult setDefaults() {

		LogResult result;

		result = configStore.storeOrUpdate(KEY_LOGMODE,
				String.valueOf(LogMode.ON.getId()));
		if (result != LogResult.OK) {
			return result;
		}
		// Each in-memory field changes only after its own store succeeds. A failure partway leaves
		// the earlier fields updated.
		logMode = LogMode.ON;

		result = configStore.storeOrUpdate(KEY_UPLOADMODE,
				String.valueOf(LogUploadMode.UPLOADBYSIZE.getId()));
		if (result != LogResult.OK) {
			return result;
		}

		result = configStore.storeOrUpdate(KEY_SIZEVALUE, String.valueOf(10L));
		if (result != LogResult.OK) {
			return result;
		}
		if (uploadOption.getMode() == LogUploadMode.UPLOADBYSIZE) {
			uploadOption.setValue(10L);
		}

		result = configStore.storeOrUpdate(KEY_LOGUPLOADBLOCKSIZE,
				String.valueOf(VALUE_LOGUPLOADBLOCKSIZE));
		if (result != LogResult.OK) {
			return result;
		}

		// Log Values were set
		ShowDebugLog.d("LOG", "LogConfig::setDefaults Config Set to defaults");
		// The block size is assigned only after all four entries are stored.
		logUploadBlockSize = VALUE_LOGUPLOADBLOCKSIZE;

		return LogResult.OK;
	}

	/**
	 * Gets the current LogMode.
	 * 
	 * @return The current value of LogMode
	 */
	public LogMode getMode() {
		return logMode;
	}

	/**
	 * Sets the current LogMode.
	 * 
	 * @param mode
	 *            = Newly set LogMode
	 */
	public void setMode(LogMode mode) throws LogDatabaseException {
		// This uses update, so the row must already exist from initialization. The row count is
		// not checked, and the in-memory mode changes regardless.
		configStore.update(KEY_LOGMODE, String.valueOf(mode.getId()));
		logMode = mode;
	}

	/**
	 * Sets the current UploadOption.
	 * 
	 * @param opt
	 *            = Newly set UploadOption
	 */
	public void setUploadOption(UploadOption opt) throws LogDatabaseException {
		LogUploadMode mode = opt.getMode();
		configStore.update(KEY_UPLOADMODE, String.valueOf(mode.getId()));
		// The mode is stored and applied before the switch. An unsupported mode is therefore
		// already saved when the exception is thrown.
		uploadOption.setMode(mode);

		switch (mode) {
			case UPLOADBYSIZE: {
				configStore.update(KEY_SIZEVALUE, String.valueOf(opt.getValue()));
				uploadOption.setValue(opt.getValue());
				break;
			}
			default: {
				throw new IllegalStateException("Unknown upload mode is defined:" + uploadOption.getMode());
			}
		}
	}

	/**
	 * Gets the current UploadOption.
	 * 
	 * @return UploadOption
	 */
	public UploadOption getUploadOption() {
		// Returns a copy, so changes by the caller do not reach the stored option.
		return new UploadOption(uploadOption.getMode(),
				uploadOption.getValue());
	}

	/**
	 * Gets the current upload block size.
	 * 
	 * @return Upload block size
	 */
	public int getLogUploadBlockSize() {
		return logUploadBlockSize;
	}

}
