package com.draratro.scalar.lib.log.logcollector;

/**
 * Provides DB access operation
 * 
 */
public interface LogDatabaseResultSet {
	
	/**
	 * Gets the numbers of logs in the fetched result set.
	 * 
	 * @return Numbers of logs in the result set
	 */
	public int getCount();

    /**
     * Moves the cursor to the first row
     * 
     * @return whether the move succeeded
     */
    public boolean moveToFirst();

    /**
     * Moves the cursor to the last row
     * 
     * @return whether the move succeeded
     */
    public boolean moveToLast();

    /**
     * Moves the cursor to the next row
     * 
     * @return whether the move succeeded
     */
    public boolean next();

    /**
     * Moves to the previous row in the cursor
     * 
     * @return whether the move succeeded
     */
    public boolean previous();

    /**
     * Is the cursor before the first row in the cursor?
     * 
     * @return true if before the first item or false if cursor is
     *         at other position.
     */
    public boolean isBeforeFirst();

    /**
     * Is the cursor after the last row in the cursor?
     * 
     * @return true if cursor is after the last item or false if cursor is at
     *         other position.
     */
    public boolean isAfterLast();

    /**
     * Gets short value from the row
     * 
     * @param name
     *            Field name to search for
     * @return Value corresponding to the field name
     */
    public short getShort(String name);

    /**
     * Gets int value from the row
     * 
     * @param name
     *            Field name to search for
     * @return Value corresponding to the field name
     */
    public int getInt(String name);

    /**
     * Gets long value from the row
     * 
     * @param name
     *            Field name to search for
     * @return Value corresponding to the field name
     */
    public long getLong(String name);

    /**
     * Gets float value from the row
     * 
     * @param name
     *            Field name to search for
     * @return Value corresponding to the field name
     */
    public float getFloat(String name);

    /**
     * Gets double value from the row
     * 
     * @param name
     *            Field name to search for
     * @return Value corresponding to the field name
     */
    public double getDouble(String name);

    /**
     * Gets String value from the row
     * 
     * @param name
     *            Field name to search for
     * @return Value corresponding to the field name
     */
    public String getString(String name);

    /**
     * Gets the contents of the row
     * 
     * @return Log entry
     */
    public LogContent getContent();

    /**
     * Close the currently active result set
     */
    public void close();

}
