package com.draratro.model.event;

import com.draratro.model.Fault;
import com.draratro.model.Request;
import com.draratro.model.Response;

/**
 * The event of the request.
 * <p>The type of this event is "complete" or "fail" or "cancel".</p>
 */
public class RequestEvent extends BaseRequestEvent<Request.Listener> {

	/**
	 * Creates a RequestEvent with the type of this event.
	 * @param type the type of this event, "complete" / "fail" / "cancel"
	 * @param request the related request
	 */
	public RequestEvent(String type, Request request) {

		super(type, request);
	}

	/**
	 * Creates a RequestEvent with the type of this event.
	 * @param type the type of this event, "complete" / "fail" / "cancel"
	 * @param request the related request
	 * @param error the related error
	 */
	public RequestEvent(String type, Request request, Fault error) {

		super(type, request, error);
	}

	/**
	 * Creates a RequestEvent with the type of this event.
	 * @param type the type of this event, "complete" / "fail" / "cancel"
	 * @param request the related request
	 * @param response the related response
	 */
	public RequestEvent(String type, Request request, Response<?> response) {

		super(type, request, response);
	}

	/**
	 * Creates a "complete" RequestEvent.
	 * @param request the related request
	 */
	public RequestEvent(Request request) {

		super(request);
	}

	/** {@inheritDoc} */
	public void notify(Request.Listener listener) {
		// Same dispatch as BaseRequestEvent, for a listener fixed to Request.Listener. An unknown
		// type falls to the base notify, which repeats these checks before reaching Event.notify.
		if (this.type().equalsIgnoreCase("complete")) {

			listener.onCompleted(this);
		} else if (this.type().equalsIgnoreCase("fail")) {

			listener.onFailed(this);
		} else if (this.type().equalsIgnoreCase("cancel")) {

			listener.onCancelled(this);
		} else {

			super.notify(listener);
		}
	}
}
