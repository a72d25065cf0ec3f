package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.logcollector.LogCollector.LogProcess;
import com.draratro.scalar.lib.log.logcollector.LogCollector.LogResult;

import org.json.JSONObject;

/**
 * Callback interface that receive the status of the log process.
 * 
 */
public interface LogStatusNotification {

    /**
     * This method is the callback method for receiving results in an
     * asynchronous way.<br>
     * 
     * @param requestID
     *            ID of the request
     * @param process
     *            Executed process type
     * @param result
     *            Result of the operation
     * @param param
     *            Optional parameter that can contain additional information
     *            corresponding to the result
     */
    public void status(long requestID, LogProcess process, LogResult result,
            JSONObject param);

}
