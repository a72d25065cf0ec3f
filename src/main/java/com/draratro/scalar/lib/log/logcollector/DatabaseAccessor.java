/*
 * Wraps another LogDatabase and keeps a flag for whether that database has been opened. open() and
 * close() connect or disconnect the wrapped database, and every data method is synchronized and
 * rejects the call with LogDatabaseException until open() has run, then delegates unchanged.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;

class DatabaseAccessor implements LogDatabase {

	private final LogDatabase	mDb;
	/**
	 * Only open() and close() change this flag; every data method checks it.
	 */
	private boolean				mIsOpen	= false;

	DatabaseAccessor(LogDatabase db) {

		if (db == null) {
			throw new IllegalArgumentException(
					"null input is not acceptable");
		}

		mDb = db;
	}

	void open() throws LogDatabaseException {

		// Repeated open() calls connect the wrapped database only once.
		if (mIsOpen == false) {
			mDb.connectToDatabase();
			mIsOpen = true;
		}
	}

	void close() {
		if (mIsOpen == true) {
			try {
				mDb.closeConnection();
				// The flag is cleared only after a successful close, so after an exception it
				// stays true and a later close() tries again.
				mIsOpen = false;
			} catch (LogDatabaseException e) {
				ShowDebugLog.d(DebugLog.TAG, "SQLiteException at close");
			}
		}
	}

	/**
	 * Returns 1 without touching the wrapped database or the open flag; only open() connects.
	 */
	@Override
	public int connectToDatabase() {
		return 1;
	}
	
	@Override
	public int closeConnection() {
		return 1;
		
	}
	
	@Override
	public synchronized LogDatabaseResultSet query(String query)
			throws LogDatabaseException {

		// A closed wrapper throws here rather than querying the wrapped database.
		if (mIsOpen == false) {
			throw new LogDatabaseException("DB is not open");
		}

		return mDb.query(query);
	}

	@Override
	public synchronized int createTableIfNotExists(String tableName, String table)
			throws LogDatabaseException {

		if (mIsOpen == false) {
			throw new LogDatabaseException("DB is not open");
		}

		return mDb.createTableIfNotExists(tableName, table);
	}

	@Override
	public synchronized long insert(String tableName, LogContent content)
			throws LogDatabaseException {

		if (mIsOpen == false) {
			throw new LogDatabaseException("DB is not open");
		}

		return mDb.insert(tableName, content);
	}

	@Override
	public synchronized int initializeTable(String tableName, String table)
			throws LogDatabaseException {

		if (mIsOpen == false) {
			throw new LogDatabaseException("DB is not open");
		}

		return mDb.initializeTable(tableName, table);
	}


	@Override
	public synchronized int delete(String tableName, String whereClause)
			throws LogDatabaseException {

		if (mIsOpen == false) {
			throw new LogDatabaseException("DB is not open");
		}

		return mDb.delete(tableName, whereClause);
	}

	@Override
	public synchronized int update(String tableName, LogContent content,
			String whereClause) throws LogDatabaseException {

		if (mIsOpen == false) {
			throw new LogDatabaseException("DB is not open");
		}

		return mDb.update(tableName, content, whereClause);
	}

}
