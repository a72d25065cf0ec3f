package com.draratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for {@link Exception Exceptions}.
 */
public class Exceptions 
{

	/**
	 * The parcel layout is class, file, line, method. writeToParcel and the Parcel constructor
	 * must keep the same order.
	 */
	public static final class ParcelableStackTraceElement implements Parcelable
	{
		public static final Creator<ParcelableStackTraceElement> CREATOR = new Creator<ParcelableStackTraceElement>() {

			public ParcelableStackTraceElement createFromParcel(final Parcel source)
			{
				return new ParcelableStackTraceElement(source);
			}

			public ParcelableStackTraceElement[] newArray(final int size)
			{
				return new ParcelableStackTraceElement[size];
			}	
		};

		private String mClass;

		private String mFile;

		private int mLine;

		private String mMethod;

		/**
		 * Creates a ParcelableStackTraceElement.
		 * @param source source parcel
		 */
		public ParcelableStackTraceElement(final Parcel source)
		{
			// The read order must mirror writeToParcel exactly, or the fields shift.
			mClass = source.readString();
			mFile = source.readString();
			mLine = source.readInt();
			mMethod = source.readString();
		}

		/**
		 * Creates a ParcelableStackTraceElement.
		 * @param e StackTraceElement
		 */
		public ParcelableStackTraceElement(final StackTraceElement e)
		{
			mClass = e.getClassName();
			mFile = e.getFileName();
			mLine = e.getLineNumber();
			mMethod = e.getMethodName();	
		}

		/** {@inheritDoc} */
		public int describeContents()
		{
			return 0;
		}

		/** {@inheritDoc} */
		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeString(mClass);
			out.writeString(mFile);
			out.writeInt(mLine);
			out.writeString(mMethod);
		}
	}

	/**
	 * Reads the exception information from the specified parcel.
	 * @param source source parcel
	 * @return an exception 
	 */
	public static Exception readFromParcel(final Parcel source)
	{
		// Only the message and stack trace are restored. The result is always a plain Exception,
		// without its original type or cause.
		final Exception e = 
			new Exception(source.readString());
		final List<ParcelableStackTraceElement> elements = 
			new ArrayList<ParcelableStackTraceElement>();
		final List<StackTraceElement> trace = 
			new ArrayList<StackTraceElement>();
		// Must follow the message string, matching the writeTypedList call in writeToParcel.
		source.readTypedList(elements, ParcelableStackTraceElement.CREATOR);
		for(final ParcelableStackTraceElement element : elements)
		{
			// StackTraceElement takes class, method, file, line, which is not the parcel's field
			// order.
			trace.add(new StackTraceElement(
				element.mClass, element.mMethod, element.mFile, element.mLine));
		}
		e.setStackTrace(trace.toArray(new StackTraceElement[0]));
		return e;	
	}

	/**
	 * Writes the exception information to the specified parcel.
	 * @param e source exception
	 * @param dest destination parcel
	 * @param flags additional flags
	 */
	public static void writeToParcel(final Exception e, final Parcel dest, final int flags)
	{
		// The message is written first, then the trace; readFromParcel reads in that order. A null
		// e throws NullPointerException.
		dest.writeString(e.getMessage());
		final List<ParcelableStackTraceElement> elements = 
			new ArrayList<ParcelableStackTraceElement>();
		for(final StackTraceElement element : e.getStackTrace())
		{
			elements.add(new ParcelableStackTraceElement(element));
		}
		dest.writeTypedList(elements);
	}
}
