package com.draratro.mexi.webapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for Method field in interface class of WebAPI
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodMeta {
	/**
	 * Type of the method
	 */
	public static enum MethodType {
		OPTIONAL, API, CALLBACK, OVERLOAD
	}

	// Retained at runtime so a method's role can be read reflectively; only OVERLOAD uses
	// methodName.
	MethodType value();

	/**
	 * Name of the method for OVERLOAD case (Default: method-name)
	 */
	String methodName() default "";
}
