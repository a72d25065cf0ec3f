package com.draratro.model;

/**
 * The response to a request.
 * @param <T> the type of the result value
 * @see Request
 */
public interface Response<T> {

	/**
	 * Returns the data of this response.
	 *
	 * @return the data
	 */
	T data();
}
