package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides log entry
 * 
 */
public class LogContent {

    /**
     * Duplicate names are allowed and kept in insertion order.
     */
    private List<LogSet> fieldList = new ArrayList<LogSet>();

    /**
     * Creates an instance
     */
    public LogContent() {
        // do nothing
    }

    /**
     * Gets value that is contained in the entry.<br>
     * <br>
     * 
     * @param name
     *            Field name to search for
     * 
     * @return Value corresponding to the name
     */
    public String getValue(String name) {
        String value = null;

        if (name != null) {
            for (LogSet set : fieldList) {
                // When a name appears more than once, the first match wins.
                if (name.equals(set.key)) {
                    value = set.value;
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Gets field list in the entry
     * 
     * @return Field list in the entry
     */
    public List<LogSet> getFieldList() {
        // Each LogSet is copied, so changes to the returned list or its entries leave this entry
        // unchanged.
        List<LogSet> list = new ArrayList<LogSet>();
        for (LogSet set : fieldList) {
            list.add(new LogSet(set));
        }

        return list;
    }

    private void addField(LogSet set) {
        // The LogSet is copied, so later changes to the caller's instance do not affect this
        // entry.
        LogSet copy = new LogSet(set);
        fieldList.add(copy);
    }

    /**
     * Adds the (name, value) pair
     * 
     * @param name
     *            Name of the field
     * @param value
     *            Value of the field
     */
    public void addField(String name, String value) {

        Validate.notNull(name, "LogContent name should not be null");
        Validate.notNull(value, "LogContent value should not be null");

        // An empty name is rejected, but an empty value is accepted.
        if ("".equals(name)) {
            throw new IllegalArgumentException(
                    "Field name should NOT be empty string.");
        }

        LogSet set = new LogSet();
        set.key = name;
        set.value = value;
        addField(set);
    }

}
