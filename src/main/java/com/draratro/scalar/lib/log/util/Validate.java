/*
 * Argument checks that throw IllegalArgumentException, with a default message when the given one
 * is null.
 */
package com.draratro.scalar.lib.log.util;

public class Validate {

    public static void notNull(final Object object, String message) {
		if (message == null) {
			message = "Object Cannot be null";
		}
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void positive(final int number, String message) {
		if (message == null) {
			message = "Number cannot be negative or zero";
		}
		// Zero fails as well as negatives, so 1 is the smallest accepted value.
		if (number <= 0) {
			throw new IllegalArgumentException(message);
		}
	}
}
