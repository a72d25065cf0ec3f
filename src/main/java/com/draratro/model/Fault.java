package com.draratro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the fault.
 */
public class Fault implements Parcelable {

	/**
	 * The constants of the fault code.
	 */
	public interface Code {
		/**
		 * The fault code for application errors.
		 */
		int APP = 100;

		/**
		 * The fault code for network errors.
		 */
		int NETWORK = 200;

		/**
		 * The fault code for I/O errors.
		 */
		int IO = 300;
	}

	public static final Parcelable.Creator<Fault> CREATOR =
			new Parcelable.Creator<Fault>() {
				public Fault createFromParcel(Parcel in) {
					return new Fault(in);
				}

				public Fault[] newArray(int size) {
					return new Fault[size];
				}
			};

	/**
	 * Defaults to 0, which matches none of the Code constants, when no code is given.
	 */
	private int mCode;

	private Exception mException;

	/**
	 * Creates a new Fault.
	 */
	public Fault() {
	}
	
	/**
	 * Creates a new Fault with the fault code.
	 *
	 * @param code fault code
	 */
	public Fault(int code) {
		mCode = code;
	}

	/**
	 * Creates a new Fault with the exception.
	 *
	 * @param exception internal exception
	 */
	public Fault(Exception exception) {

		mException = exception;
	}

	/**
	 * Creates a new Fault with the exception and fault code.
	 *
	 * @param exception internal exception
	 * @param code fault code
	 */
	public Fault(Exception exception, int code) {

		mCode = code;
		mException = exception;
	}

	/**
	 * Creates a new Fault from a {@link Parcel}.
	 * @param in Parcel
	 */
	public Fault(Parcel in) {

		// Code, presence flag, then exception, mirroring writeToParcel.
		mCode = in.readInt();
		mException = in.readInt() != 0 ? Exceptions.readFromParcel(in) : null;
	}

	/**
	 * Returns a fault code.
	 * @return a fault code
	 */
	public int code() {

		return mCode;
	}

	/**
	 * Returns an internal exception.
	 * @return an internal exception
	 */
	public Exception exception() {

		return mException;
	}

	/**
	 * Changes the fault code.
	 * @param code fault code
	 * @return this fault
	 */
	public Fault code(int code) {

		mCode = code;
		return this;
	}

	/**
	 * Changes the internal exception.
	 * @param exception internal exception
	 * @return this fault
	 */
	public Fault exception(Exception exception) {

		mException = exception;
		return this;
	}

	/** {@inheritDoc} */
	public int describeContents() {
		return 0;
	}

	/** {@inheritDoc} */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mCode);
		// Exceptions.writeToParcel dereferences the exception, so it is written only when present,
		// after a presence flag. After a round trip the exception is a plain Exception.
		dest.writeInt(mException != null ? 1 : 0);
		if (mException != null) {
			Exceptions.writeToParcel(mException, dest, flags);
		}
	}

	/**
	 * Returns the message of the internal exception.
	 * <p>If the internal exception is null, returns the fault code.</p>
	 * @see Exception#getMessage()
	 */
	@Override
	public String toString() {

		if (null != mException) {

			return mException.getMessage();

		} else {

			// Without an exception, returns the code as text, e.g. "300" for Code.IO.
			return "" + mCode;
		}
	}
}
