package com.draratro.mexi.webapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for interface classes of WebAPI
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClassMeta {
	/**
	 * Type of the class
	 */
	public static enum ClassType {
		STANDARD_API, PRIVATE_SERVICE, DATA, CALLBACK
	}

	// Retained at runtime, so an interface's kind can be read reflectively.
	ClassType value();
}
