package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Exception if native telepathy engine returns error */
public class TelepathyNativeException extends Exception {

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 278273468617364169L;
	/** Name of the error */
	private final String mErrorCodeName;
	/** TpError value of this exception */
	private final int mErrorCode;

	/** constructor */
	public TelepathyNativeException(int errorCode) {
		super("Telepathy returned the error " + convertErrorCodeToErrorMessage(errorCode));
		this.mErrorCodeName = convertErrorCodeToErrorMessage(errorCode);
		this.mErrorCode = errorCode;
	}

	/** 
	 * Uses reflection to get the name of the error constant from it's value  
	 * 
	 * @param errorCode constant TpError value.
	 */
	private static String convertErrorCodeToErrorMessage(int errorCode) {
		// The following reflection code will search the TpError class for 
		// a constant value with the number 'errorCode'. We then output the name. 
		for (Field field: TpError.class.getFields()) {
			// We only search for static fields
			if (Modifier.isStatic(field.getModifiers())) {
				try {
					if (field.getInt(null) == errorCode) {
						return field.getName();
					}
				}
				catch (IllegalArgumentException e) {
					// Current field cannot be read, try next one.
				} catch (IllegalAccessException e) {
					// Current field cannot be read, try next one.
				}
			}
		}
		
		// Unknown error code
		return "ERROR_UNKNOWN";
	}
	
	/** 
	 * Get error code name
	 *
	 * @return error tag name.
	 */
	public String getErrorCodeName() {
		return mErrorCodeName;
	}
	
	/**
	 * Get error code
	 * @return mErrorCode
	 */
	public int getErrorCode() {
		return mErrorCode;
	}
}
