package com.draratro.telepathy.android.client;

/**
 * Thrown to indicate that a blocking operation is about to happen in the main thread
 * of a process.
 */
public class TelepathyOnMainThreadException extends RuntimeException {
	private static final long serialVersionUID = 8379974030253452483L;
}
