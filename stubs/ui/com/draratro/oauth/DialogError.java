package com.draratro.oauth;

/**
 * STAND-IN (see {@link Oauth}): an error of the login dialog.
 */
public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
