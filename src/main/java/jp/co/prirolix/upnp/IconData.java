/*
 * Holds one icon entry: MIME type, width, height and colour depth as positive integers, and the
 * icon address as a Uri. The public constructor validates text input, while the Parcel constructor
 * and writeToParcel move the same five values in a fixed order.
 */
package jp.co.prirolix.upnp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.prirolix.util.Log;

public class IconData implements Parcelable {
	
	private String m_mimeType;
	private int m_width;
	private int m_height;
	private int m_colorDepth;
	private Uri m_iconUrl;
	
	/**
	 * Throws IllegalArgumentException on any null argument, on any value Integer.parseInt rejects,
	 * such as "48px" or " 48", and on zero or negative values; "48" is accepted.
	 */
	public IconData(String mimeType, String width, String height, String colorDepth, String iconUrl)
	{
		int i_width;
		int i_height;
		int i_colorDepth;
		
		if (mimeType == null || width == null || height == null || colorDepth == null || iconUrl == null)
		{
			Log.d("IconData.IconData", "invalid arguments");
			throw new IllegalArgumentException("at least one of arguments is null");
		}
		
		m_mimeType = mimeType;
		
		try
		{
			i_width = Integer.parseInt(width);
			i_height = Integer.parseInt(height);
			i_colorDepth = Integer.parseInt(colorDepth);
		} catch (NumberFormatException e) {
			Log.d("IconData.IconData", "Exception occured on parseInt");
			throw new IllegalArgumentException("integer value is not given", e);
		}
		if (i_width <= 0 || i_height <= 0 || i_colorDepth <= 0)
		{
			Log.d("IconData.IconData", "integer value is smaller than 0");
			throw new IllegalArgumentException("integer value is smaller than 0");
		}
			m_width = i_width;
			m_height = i_height;
			m_colorDepth = i_colorDepth;
		
		m_iconUrl = Uri.parse(iconUrl);
	}
	
	public int getColorDepth()
	{
		return m_colorDepth;
	}
	
	public int getHeight()
	{
		return m_height;
	}
	
	public Uri getIconUrl()
	{
		return m_iconUrl;
	}
	
	public String getMimeType()
	{
		return m_mimeType;
	}
	
	public int getWidth()
	{
		return m_width;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_mimeType);
		dest.writeInt(m_width);
		dest.writeInt(m_height);
		dest.writeInt(m_colorDepth);
		dest.writeString(m_iconUrl.toString());
		
	}
	
	/**
	 * Reads in the order writeToParcel writes; the positive-value checks of the public constructor
	 * do not apply here.
	 */
	IconData(Parcel in)
	{
		m_mimeType = in.readString();
		m_width = in.readInt();
		m_height = in.readInt();
		m_colorDepth = in.readInt();
		try
		{
			// Uri.parse throws NullPointerException for a null string; catching it leaves
			// m_iconUrl null.
			m_iconUrl = Uri.parse(in.readString());
		} catch (NullPointerException e) {
		}
	}
	
    public static final Parcelable.Creator<IconData> CREATOR = new IconDataCreator();
}
