package com.draratro.scalar.lib.log.logcollector;

/**
 * Defines the interface for logging database
 * 
 */
public interface LogDatabase {

    /**
     * Connect or open database.<br>
     * <br>
     * This method can be used if database has optimization to accelerate
     * multiple data accesses. This function would be better to be block
     * executing type if some optimization is possible for multiple data
     * operations.
     * 
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public int connectToDatabase() throws LogDatabaseException;

    /**
     * Close database.<br>
     * <br>
     * This method can be used if database has optimization to accelerate
     * multiple data accesses. This function would be better to be block
     * executing type if some optimization is possible for multiple data
     * operations.
     * 
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public int closeConnection() throws LogDatabaseException;

    /**
     * Executes query.<br>
     * <br>
     * This method is blocking type function. it does not return until query
     * execution finished.
     * 
     * @param query
     *            Query that needs to be executed
     * @return Result set of the query that includes data &amp; entries after
     *         query is executed. If there is no entry to be queried, returned
     *         result set is in empty set.
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public LogDatabaseResultSet query(String query)
            throws LogDatabaseException;

    /**
     * Creates table on database if there is no table specified with table name.
     * 
     * @param tableName
     *            Table Name
     * @param structure
     *            A Table structure in SQL Statement
     * @return Result of the operation (success/failure)
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public int createTableIfNotExists(String tableName, String structure)

            throws LogDatabaseException;

    /**
     * Initializes the specified table.
     * 
     * @param tableName
     *            Table name
     * @param columns
     *            Table structure
     * @return Result of the operation
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public int initializeTable(String tableName, String columns)
            throws LogDatabaseException;

    /**
     * Executes SQL insert statement
     * 
     * @param tableName
     *            Table name
     * @param content
     *            Log entry
     * @return Row ID that the newly inserted row occupies
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public long insert(String tableName, LogContent content)

            throws LogDatabaseException;

    /**
     * Executes SQL update statement
     * 
     * @param tableName
     *            Table name
     * @param content
     *            key and value pair to be updated
     * @param whereClause
     *            SQL where clause
     * @return the number of rows affected
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public int update(String tableName, LogContent content, String whereClause)

            throws LogDatabaseException;

    /**
     * Deletes a row from a table
     * 
     * @param tableName
     *            Table name
     * @param whereClause
     *            SQL where clause
     * @return the number of rows affected
     * 
     * @throws LogDatabaseException
     *             Database is in inconsistent state.
     */
    public int delete(String tableName, String whereClause)

            throws LogDatabaseException;
}
