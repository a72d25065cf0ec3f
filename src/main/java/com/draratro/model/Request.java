package com.draratro.model;

import com.draratro.csx.metafrontclient.util.Identifiable;
import com.draratro.event.IEvent;
import com.draratro.event.IEventDispatcher;
import com.draratro.model.event.BaseRequestEvent;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;

/**
 * The request to the target service.
 * <p>Send the request using {@link Request#execute()} or {@link Request#executeImmediately()}.</p>
 */
public interface Request extends IEventDispatcher, Identifiable<String> {

	/**
	 * Listener for the events of a request.
	 */
	public interface Listener extends IEvent.Listener {

		/**
		 * Called when the request is completed.
		 *
		 * @param event the request event
		 */
		void onCompleted(BaseRequestEvent<?> event);

		/**
		 * Called when the request is cancelled.
		 *
		 * @param event the request event
		 */
		void onCancelled(BaseRequestEvent<?> event);

		/**
		 * Called when the request has failed.
		 *
		 * @param event the request event
		 */
		void onFailed(BaseRequestEvent<?> event);
	}

	/**
	 * Empty implementation of every callback, including onEvent from IEvent.Listener. Subclasses
	 * override only the events they need.
	 */
	class ListenerAdapter implements Listener {

		@Override
		public void onCompleted(BaseRequestEvent<?> event) {
		}

		@Override
		public void onCancelled(BaseRequestEvent<?> event) {
		}

		@Override
		public void onFailed(BaseRequestEvent<?> event) {
		}

		/**
		 * Required by IEvent.Listener and also ignored here.
		 */
		@Override
		public void onEvent(IEvent<?> event) {
		}
	}

	/**
	 * Returns the identifier of this request.
	 */
	@Override
	String id(); 
	
	/**
	 * Changes the identifier of this request.
	 * @param id the identifier
	 * @return this request
	 */
	Request id(String id);

	/**
	 * Cancels the request.
	 */
	boolean cancel();

	/**
	 * Sends the request and gets the response.
	 * @return the result of the request
	 * @see #cancel()
	 * @throws IOException IOException
	 */
	Object execute() throws IOException;

	/**
	 * Sends the request and gets the response.
	 * @see #cancel()
	 * @return the result of the request
	 */
	Object executeQuietly();

	/**
	 * Sends the request immediately and gets the response.
	 * @return the result of the request
	 * @see #cancel()
	 * @throws IOException IOException
	 */
	Object executeImmediately() throws IOException;

	/**
	 * Sends the request immediately and gets the response.
	 * @see #cancel()
	 * @return the result of the request
	 */
	Object executeImmediatelyQuietly();

	/**
	 * Sends the request and gets the response handled by the given handler.
	 * @param handler the response handler
	 * @return the result of the handler
	 * @throws IOException IOException
	 */
	<T> T execute(ResponseHandler<T> handler) throws IOException;

	/**
	 * Sends the request and gets the response handled by the given handler.
	 * @param handler the response handler
	 * @return the result of the handler
	 */
	<T> T executeQuietly(ResponseHandler<T> handler);
}
