/*
 * Keeps one service's description XML together with its service type string, and maps that string
 * to one of the SERVICE_TYPE constants whenever the object is built or unparcelled.
 * isSupportedAction searches the description for an action by name. Only the two strings travel
 * through a Parcel; the receiving side recomputes the numeric type from the string, so both ends
 * depend on parseServiceType giving the same result.
 */
package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;

import jp.co.prirolix.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceBaseInfo implements Parcelable
{
	private String m_description = null;
	private String m_serviceTypeString = null;
	/**
	 * Derived from m_serviceTypeString by parseServiceType; 0 is SERVICE_TYPE_UNDEFINED.
	 */
	private int m_serviceType = 0;
	
	public static final int SERVICE_TYPE_UNDEFINED = 0;
	
	public static final int SERVICE_TYPE_CDS = 1;
	
	public static final int SERVICE_TYPE_AVT = 2;
	
	public static final int SERVICE_TYPE_CMS = 3;
	
	public static final int SERVICE_TYPE_RCS = 4;
	
	public static final int SERVICE_TYPE_SRS = 5;
	
	public ServiceBaseInfo(String desc, String servType)
	{
		if (desc == null || servType == null) {
			Log.d("ServiceBaseInfo", "invalid argument");
			throw new IllegalArgumentException("ServiceBaseInfo : invalid argument");
		}
		m_description = desc;
		m_serviceTypeString = servType;
		m_serviceType = parseServiceType();
	}
	
	public int getServiceType()
	{
		return m_serviceType;
	}
	
	public String getServiceTypeString()
	{
		return m_serviceTypeString;
	}
	
	public String getDescription()
	{
		return m_description;
	}
	
	/**
	 * Returns true as soon as the text of a name element at depth 4 inside actionList equals
	 * actionName exactly, with no trimming or case folding. Depth 4 fits a layout such as
	 * scpd/actionList/action/name, so a name nested more deeply, for example inside an argument,
	 * does not count.
	 */
	public boolean isSupportedAction(String actionName) throws IOException
	{
		if (actionName == null)
			throw new IllegalArgumentException("actionName is null");
		
		XmlPullParser parser = null;
		boolean actionListFlag = false;
		boolean actionNameFlag = false;
		int eventType = 0;
		
	    try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			parser = factory.newPullParser();
			parser.setInput(new StringReader(m_description));
			eventType = parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new RuntimeException("error occurred in creating XmlPullParser", e);
		}
		
	    do
	    {
	    	switch (eventType)
	    	{
	    	case XmlPullParser.START_TAG:
	    		if (actionListFlag == false)
				{
					if ("actionList".equals(parser.getName()))
						actionListFlag = true;
					break;
				}
				else
				{
					if ("name".equals(parser.getName()) && parser.getDepth() == 4)
						actionNameFlag = true;
					break;
				}
	    		
	    	case XmlPullParser.TEXT:
	    			if (actionNameFlag == true && actionName.equals(parser.getText()))
	    				return true;
	    		break;
	    		
	    	case XmlPullParser.END_TAG:
	    		// Any closing tag inside actionList clears actionNameFlag, so only text before the
	    		// name element closes can match; leaving actionList stops name detection until
	    		// another actionList opens.
	    		if (actionListFlag == true)
				{
					if (actionNameFlag == true)
						actionNameFlag = false;
					if ("actionList".equals(parser.getName()))
			    		actionListFlag = false;
				}
	    		break;
	    	}
	    	
	    	try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				throw new RuntimeException("error occurred in parser.next()", e);
			}
	    	
	    } while(eventType != XmlPullParser.END_DOCUMENT);
	    
	    return false;
	}
	
	/**
	 * Example: "urn:schemas-upnp-org:service:AVTransport:1" splits on ":service:" into two parts;
	 * the second, "AVTransport:1", splits into "AVTransport" and "1", giving SERVICE_TYPE_AVT. An
	 * unknown name, a string without ":service:" or containing it twice, no version part, or a
	 * colon inside the version such as "AVTransport:1:2" gives 0.
	 */
	private int parseServiceType()
	{
		int servicetype = 0;
		String string[];
		
		string = m_serviceTypeString.split(":service:");
		if (string.length == 2) {
			string = string[1].split(":");
			if (string.length == 2) {
				if (string[0].equals("ContentDirectory"))
					servicetype = SERVICE_TYPE_CDS;
				else if (string[0].equals("AVTransport"))
					servicetype = SERVICE_TYPE_AVT;
				else if (string[0].equals("ConnectionManager"))
					servicetype = SERVICE_TYPE_CMS;
				else if (string[0].equals("RenderingControl"))
					servicetype = SERVICE_TYPE_RCS;
				else if (string[0].equals("ScheduledRecording"))
					servicetype = SERVICE_TYPE_SRS;
			}
		}
		return servicetype;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int f)
	{
		dest.writeString(m_description);
		dest.writeString(m_serviceTypeString);
	}
	
	/**
	 * Only a null type string skips parsing, since split cannot run on null; the description
	 * itself may still come back null.
	 */
	protected ServiceBaseInfo(Parcel in)
	{
		m_description = in.readString();
		m_serviceTypeString = in.readString();
		if (m_serviceTypeString != null)
			m_serviceType = parseServiceType();
		else
			m_serviceType = 0;
	}
	
    public static final Parcelable.Creator<ServiceBaseInfo> CREATOR = new ServiceBaseInfoCreator();
}
