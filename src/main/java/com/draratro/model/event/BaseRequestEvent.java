package com.draratro.model.event;

import com.draratro.event.Event;
import com.draratro.model.Fault;
import com.draratro.model.Request;
import com.draratro.model.Response;

/**
 * The event of the request.
 * <p>The type of this event is "complete" or "fail" or "cancel".</p>
 */
public abstract class BaseRequestEvent<L extends Request.Listener> extends Event<L> {

	/**
	 * Only the Fault constructor or error(Fault) sets mError, and only the Response constructor or
	 * response(Response) sets mResponse. The setters can set both.
	 */
	private Request mRequest;

	private Response<?> mResponse;

	private Fault mError;

	/**
	 * Creates a RequestEvent with the type of this event.
	 * @param type the type of this event, "complete" / "fail" / "cancel"
	 * @param request the related request
	 */
	public BaseRequestEvent(String type, Request request) {

		super(type);
		mRequest = request;
	}

	/**
	 * Creates a RequestEvent with the type of this event.
	 * @param type the type of this event, "complete" / "fail" / "cancel"
	 * @param request the related request
	 * @param error the related error
	 */
	public BaseRequestEvent(String type, Request request, Fault error) {

		// Leaves the response null.
		this(type, request);
		mError = error;
	}

	/**
	 * Creates a RequestEvent with the type of this event.
	 * @param type the type of this event, "complete" / "fail" / "cancel"
	 * @param request the related request
	 * @param response the related response
	 */
	public BaseRequestEvent(String type, Request request, Response<?> response) {

		// Leaves the error null.
		this(type, request);
		mResponse = response;
	}

	/**
	 * Creates a "complete" RequestEvent.
	 * @param request the related request
	 */
	public BaseRequestEvent(Request request) {

		// Shorthand for a "complete" event with neither error nor response.
		this("complete", request);
	}

	/**
	 * Returns a fault contained in this event.
	 * @see Fault
	 * @return a fault, if this event type is "fail", or null if this event type is not "fail".
	 */
	public Fault error() {

		// Not tied to the type: a "fail" event built without a Fault returns null here.
		return mError;
	}

	/**
	 * Returns a related request.
	 * @see Request#cancel()
	 * @return a related request
	 */
	public Request request() {

		return mRequest;
	}

	/**
	 * Returns a related response.
	 * @see Response
	 * @return a related response
	 */
	public Response<?> response() {

		return mResponse;
	}

	/**
	 * Changes the related error.
	 * @see Fault
	 * @param error a related error
	 * @return this event
	 */
	public BaseRequestEvent<L> error(Fault error) {

		mError = error;
		return this;
	}

	/**
	 * Changes the related request.
	 * @see Request#cancel()
	 * @param request a related request
	 * @return this event
	 */
	public BaseRequestEvent<L> request(Request request) {

		mRequest = request;
		return this;
	}

	/**
	 * Changes the related response.
	 * @see Response
	 * @param response a related response
	 * @return this event
	 */
	public BaseRequestEvent<L> response(Response<?> response) {

		mResponse = response;
		return this;
	}

	/** {@inheritDoc} */
	public void notify(L listener) {
		// The type is compared ignoring case, so "Complete" also reaches onCompleted. Any other
		// type goes to Event.notify. A null type throws NullPointerException.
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
