/*
 * Holds what is known about one UPnP device: the raw device description XML and the roc URL base
 * given at construction, plus fields, icon entries, capability lists and services filled in later
 * through the setters. getValue answers tag lookups straight from the stored XML rather than from
 * those fields, so it works with or without any setter call. getIPAddr derives the device host
 * from the URL base. The object crosses process boundaries as a Parcelable, and writeToParcel and
 * the Parcel constructor share one fixed field order.
 */
package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceBaseInfo implements Parcelable {
	
	private String m_udn = null;
	private String m_friendlyName = null;
	private String m_UrlBase;
	
	private String m_manufacturer = null;
	private String m_manufacturerUrl = null;
	private String m_modelDescription = null;
	private String m_modelName = null;
	private String m_modelNumber = null;
	private String m_modelUrl = null;
	private String m_serialNumber = null;
	private String m_Upc = null;
	
	/**
	 * Icons in the order they were added; getIconData and getIconCount index into this list.
	 */
	private List<IconData> m_iconDataList;
	
	private String m_presentationUrl = null;
	
	/**
	 * Both lists are filled by splitting comma-separated strings; see setXDlnaCap and
	 * setIppltvRecMode.
	 */
	private List<String> m_dlnaCapList;
	private List<String> m_ippltvRecModeList;
	
	private List<ServiceBaseInfo> m_serviceInfoList;
	
	private String m_deviceDescription;
	
	/**
	 * Only the description is required; roc may be null, and then getIPAddr fails until setUrlBase
	 * is called. All four lists start empty, so the add and set methods can append without null
	 * checks.
	 */
	public DeviceBaseInfo(String deviceDescription, String roc)
	{
		if (deviceDescription == null) {
			Log.d("DeviceBaseInfo.setDeviceDescription", "invalid argument");
			throw new IllegalArgumentException("device description is null");
		}

		m_iconDataList = new ArrayList<IconData>();
		m_dlnaCapList = new ArrayList<String>();
		m_ippltvRecModeList = new ArrayList<String>();
		m_serviceInfoList = new ArrayList<ServiceBaseInfo>();
		
		m_deviceDescription = deviceDescription;
		m_UrlBase = roc;
	}
	
	public String getFriendlyName() {
		return this.m_friendlyName;
	}
	
	public int getIconCount() {
		return this.m_iconDataList.size();
	}
	
	/**
	 * Returns null instead of throwing when index is negative or not below getIconCount().
	 */
	public IconData getIconData(int index) {
		IconData iconData = null;

		try {
			iconData = m_iconDataList.get(index);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		return iconData;
	}
	
	public String getManufacturer() {
		return  this.m_manufacturer;
	}
	
	public String getManufacturerUrl() {
		return this.m_manufacturerUrl;
	}
	
	public String getModelDescription() {
		return  this.m_modelDescription;
	}
	
	public String getModelName() {
		return this.m_modelName;
	}
	
	public String getModelNumber() {
		return this.m_modelNumber;
	}
	
	public String getModelUrl() {
		return this.m_modelUrl;
	}
	
	public String getPresentationUrl() {
		return this.m_presentationUrl;
	}
	
	public String getSerialNumber() {
		return this.m_serialNumber;
	}
	
	public String getUdn() {
		return this.m_udn;
	}
	
	public String getUpc() {
		return this.m_Upc;
	}
	
	public String getUrlBase() {
		return this.m_UrlBase;
	}
	
	/**
	 * Returns the internal list itself, not a copy, so caller changes show up in this object and
	 * in later parcels; the other list getters behave the same way.
	 */
	public List<String> getXDlnaCap() {
		return this.m_dlnaCapList;
	}
	
	public List<String> getIppltvRecMode() {
		return this.m_ippltvRecModeList;
	}
	
	public List<ServiceBaseInfo> getServiceInfoList() {
		return this.m_serviceInfoList;
	}
	
	public String getDescription() {
		return this.m_deviceDescription;
	}
	
	/**
	 * Parses the URL base and resolves its host, which may need a DNS lookup and throws
	 * UnknownHostException if the host cannot be resolved; a null or malformed URL base becomes an
	 * unchecked RuntimeException instead.
	 */
	public InetAddress getIPAddr() throws UnknownHostException {
		URL url;
		String roc = getUrlBase();
		if (roc == null)
			throw new RuntimeException();
		try {
			url = new URL(roc);
		} catch (MalformedURLException e) {
			throw new RuntimeException();
		}
		return InetAddress.getByName(url.getHost());
	}

	/**
	 * Each setter rejects null with IllegalArgumentException, so once a field is set it can be
	 * replaced but never cleared back to null.
	 */
	public void setUdn(String udn) {
		if (udn == null) {
			throw new IllegalArgumentException();
		}
		this.m_udn = udn;
	}

	public void setFriendlyName(String friendlyName) {
		if (friendlyName == null) {
			throw new IllegalArgumentException();
		}
		this.m_friendlyName = friendlyName;
	}

	public void setUrlBase(String UrlBase) {
		if (UrlBase == null) {
			throw new IllegalArgumentException();
		}
		this.m_UrlBase = UrlBase;
	}

	public void setManufacturer(String manufacturer) {
		if (manufacturer == null) {
			throw new IllegalArgumentException();
		}
		this.m_manufacturer = manufacturer;
	}

	public void setManufacturerUrl(String url) {
		if (url == null) {
			throw new IllegalArgumentException();
		}
		this.m_manufacturerUrl = url;
	}

	public void setModelDescription(String description) {
		if (description == null) {
			throw new IllegalArgumentException();
		}
		this.m_modelDescription = description;
	}

	public void setModelName(String modelName) {
		if (modelName == null) {
			throw new IllegalArgumentException();
		}
		this.m_modelName = modelName;
	}

	public void setModelNumber(String modelNumber) {
		if (modelNumber == null) {
			throw new IllegalArgumentException();
		}
		this.m_modelNumber = modelNumber;
	}

	public void setModelUrl(String url) {
		if (url == null) {
			throw new IllegalArgumentException();
		}
		this.m_modelUrl = url;
	}

	public void setSerialNumber(String serialNumber) {
		if (serialNumber == null) {
			throw new IllegalArgumentException();
		}
		this.m_serialNumber = serialNumber;
	}

	public void setUpc(String upc) {
		if (upc == null) {
			throw new IllegalArgumentException();
		}
		this.m_Upc = upc;
	}

	public void addIconData(IconData data) {
		if (data == null) {
			throw new IllegalArgumentException();
		}
		this.m_iconDataList.add(data);
	}

	/**
	 * Splits on commas and removes every space from each piece, appending to whatever earlier
	 * calls added rather than replacing it. Example: "A, B C," gives "A" and "BC"; String.split
	 * drops the trailing empty piece, but an empty middle piece, as in "A,,B", is kept.
	 */
	public void setXDlnaCap(String xdlnacap) {
		if (xdlnacap == null) {
			throw new IllegalArgumentException();
		}
		String string[] = xdlnacap.split(",");
		int i;
		for (i = 0; i < string.length; i++)
		{
			string[i] = string[i].replace(" ", "");
			m_dlnaCapList.add(string[i]);
		}
	}

	/**
	 * Same splitting and appending as setXDlnaCap, into the other list.
	 */
	public void setIppltvRecMode(String ippltvrecmode) {
		if (ippltvrecmode == null) {
			throw new IllegalArgumentException();
		}
		String string[] = ippltvrecmode.split(",");
		int i;
		for (i = 0; i < string.length; i++)
		{
			string[i] = string[i].replace(" ", "");
			m_ippltvRecModeList.add(string[i]);
		}
	}

	public void addServiceInfo(ServiceBaseInfo info) {
		if (info == null) {
			throw new IllegalArgumentException();
		}
		this.m_serviceInfoList.add(info);
	}

	public void setPresentationUrl(String presentationUrl) {
		if (presentationUrl == null) {
			throw new IllegalArgumentException();
		}
		this.m_presentationUrl = presentationUrl;
	}

	/**
	 * Returns the text of the index-th element named key, counted from zero in document order, or
	 * null if there are fewer matches or the matching element holds only whitespace or only child
	 * elements. Only text directly inside the element is read; text of nested children sits at a
	 * greater depth and is skipped.
	 */
	public String getValue(String key, int index) throws IOException {

		if (key == null) {
			Log.d("DeviceBaseInfo.getValue", "key is null");
			throw new IllegalArgumentException("key is null");
		}

		if (index < 0) {
			Log.d("DeviceBaseInfo.getValue", "index is smaller than 0");
			throw new IllegalArgumentException("index is smaller than 0");
		}

		if (m_deviceDescription == null) {
			Log.d("DeviceBaseInfo.getValue", "device description is null");
			throw new RuntimeException("m_deviceDescription is null");
		}

		XmlPullParser parser = null;
		int eventType = 0;
		int matchCnt = 0;
		int startDepth = -1;
		boolean matchTagFlag = false;
		boolean whiteSpaceFlag = false;
		String value = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			parser = factory.newPullParser();
			// The stored XML is parsed again on every call; nothing is cached between lookups.
			parser.setInput(new StringReader(m_deviceDescription));
			eventType = parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new RuntimeException("error occurred in creating XmlPullParser", e);
		}

		// Stops at end of document, once a value is found, or once matchCnt passes index. Example:
		// key "name", index 1, on <a><name>x</name><name>y</name></a>: both name elements open at
		// depth 2, closing the first raises matchCnt to 1, then text y at depth 2 with matchCnt 1
		// is returned.
		do {
			switch(eventType)
			{
				case XmlPullParser.START_TAG:
				{
					// Only the first opening of key is recorded, so a same-named element nested
					// inside it does not move startDepth, and its closing tag, at a deeper depth,
					// is not counted.
					if(startDepth == -1) {
						if(key.equals(parser.getName())) {
							startDepth = parser.getDepth();
						}
					}
					break;
				}

				case XmlPullParser.TEXT:
				{
					try {
						whiteSpaceFlag = parser.isWhitespace();
					} catch (XmlPullParserException e) {
						throw new RuntimeException("error occurred in parser.isWhitespace()", e);
					}
					// A TEXT event reports the depth of its enclosing element, so equality with
					// startDepth means the text lies directly in the candidate element.
					if(parser.getDepth() == startDepth && index == matchCnt
							&& whiteSpaceFlag == false)
					{
						value = parser.getText();
						matchTagFlag = true;
					}
					break;
				}

				case XmlPullParser.END_TAG:
				{
					if(key.equals(parser.getName()))
					{
						if(parser.getDepth() == startDepth)
						{
							// Counting happens on the closing tag, so an element whose text was
							// skipped as whitespace still uses up its index.
							matchCnt++;
							startDepth = -1;
						}
					}
					break;
				}
			}

			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				throw new RuntimeException("error occurred in parser.next()", e);
			}

		} while(eventType != XmlPullParser.END_DOCUMENT && matchTagFlag == false && index >= matchCnt);

		return value;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_udn);
		dest.writeString(m_friendlyName);
		dest.writeString(m_UrlBase);
		dest.writeString(m_manufacturer);
		dest.writeString(m_manufacturerUrl);
		dest.writeString(m_modelDescription);
		dest.writeString(m_modelName);
		dest.writeString(m_modelNumber);
		dest.writeString(m_modelUrl);
		dest.writeString(m_serialNumber);
		dest.writeString(m_Upc);
		dest.writeTypedList(m_iconDataList);
		dest.writeString(m_presentationUrl);
		dest.writeString(m_deviceDescription);
		dest.writeStringList(m_dlnaCapList);
		dest.writeStringList(m_ippltvRecModeList);
		dest.writeTypedList(m_serviceInfoList);
	}
	
	public static final Parcelable.Creator<DeviceBaseInfo> CREATOR = new DeviceBaseInfoCreator();

	/**
	 * Reads must stay in the order writeToParcel writes; this path skips the null check of the
	 * public constructor, so any string field, the description included, may come back null.
	 */
	protected DeviceBaseInfo(Parcel in) {
		m_udn = in.readString();
		m_friendlyName = in.readString();
		m_UrlBase = in.readString();
		m_manufacturer = in.readString();
		m_manufacturerUrl = in.readString();
		m_modelDescription = in.readString();
		m_modelName = in.readString();
		m_modelNumber = in.readString();
		m_modelUrl = in.readString();
		m_serialNumber = in.readString();
		m_Upc = in.readString();
		m_iconDataList = in.createTypedArrayList(IconData.CREATOR);
		m_presentationUrl = in.readString();
		m_deviceDescription = in.readString();
		m_dlnaCapList = in.createStringArrayList();
		m_ippltvRecModeList = in.createStringArrayList();
		m_serviceInfoList = in.createTypedArrayList(ServiceBaseInfo.CREATOR);
	}
}
