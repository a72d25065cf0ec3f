package com.draratro.provider;

/**
 * Abstracts Loader result handler
 * 
 * 
 * @param <Result> result to callback
 * @param <Data> data to handle
 */
public interface LoaderHandler<Result, Data> {

    /**
     * Handles the response come from the deliver result.
     * 
     * @param data of interest
     * @return result to callback
     */
    Result handleResponse(Data data);
}
