package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpApp;
import com.draratro.telepathy.common.core.TpID;
import com.draratro.telepathy.common.core.TpKeyValueContainer;
import com.draratro.telepathy.common.core.TpMsg;

/** Class for sending a Telepathy message */
public class TelepathyMsg extends TelepathyApp$Child {
	/** TpMsg instance for function call */
	private TpMsg mTpMsg;

	/**
	 * constructor method
	 * @throws TelepathyNativeException TpError value
	 */
	public TelepathyMsg() throws TelepathyNativeException {
		try {
			synchronized (INSTANTIATE_LOCK) {
				// Use this lock to get an instance of TpApp
				TpApp app = getTpApp(this);

				// Create msg object
				mTpMsg = new TpMsg(app);
			}
		} catch (TelepathyNativeException exception) {
			// Release the lock
			releaseLock(this);
			
			// Rethrow the exception
			throw exception;
		}
	}

	/**
	 * Send Telepathy notification
	 * @param messageType message type
	 * @param messageContainer user data
	 * @param receiverId TpID Value
	 * @throws TelepathyNativeException TpError value
	 */
	public synchronized void send(String messageType, TpKeyValueContainer messageContainer, TpID receiverId) throws TelepathyNativeException {
		send(messageType, null, messageContainer, receiverId);
	}

	/**
	 * Send Telepathy notification
	 * @param messageType message type
	 * @param timeout timeout setting
	 * @param messageContainer user data
	 * @param receiverId TpID Value
	 * @throws TelepathyNativeException TpError value
	 */
	public synchronized void send(String messageType, Integer timeout, TpKeyValueContainer messageContainer, TpID receiverId) throws TelepathyNativeException {
		if (mTpMsg == null)
			throw new TelepathyNativeException(1);

		int ret;

		mTpMsg.setCryptoType(2);
		
		// Set the message type
		mTpMsg.setType(messageType);

		// Add our key value container
		mTpMsg.setTpContainer(messageContainer);

		// Destination with the given receiver
		mTpMsg.setDest(TpID.getIDNull(), receiverId, TpID.getIDNull());

		// Send our message
		if (timeout != null) {
			ret = mTpMsg.send(timeout);
		} else {
			ret = mTpMsg.send();
		}
		if (ret != 0)
			throw new TelepathyNativeException(ret);
	}

	@Override
	public void deactivate() {
		synchronized (INSTANTIATE_LOCK) {
			if (mTpMsg != null) {
				mTpMsg.cancel();

				synchronized (this) {
					// Delete tpmsg
					mTpMsg.delete();
					mTpMsg = null;
				}
			}

			// Release the lock
			releaseLock(this);
			
			super.deactivate();
		}
	}
}
