/*
 * Checked exception holding an optional error body as its message and an HttpResponse category,
 * which stays OK until setResponse changes it.
 */
package com.draratro.txp.http;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	HttpResponse mResponse = HttpResponse.OK;

	public HttpException() {
		super();
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpResponse getResponse() {
		return mResponse;
	}

	public void setResponse(HttpResponse response) {
		this.mResponse = response;
	}



}
