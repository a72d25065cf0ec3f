/*
 * Wraps a requested item count, default 0, and renders it as a RequestedCount element whose text
 * is the decimal value, so 50 gives "50". No range check is made, so negative values are written
 * as they are; asXml is toXml(false).
 */
package dornelix;

import app.soap.XmlTags;

public class RequestedCountParam
{
    public static final String KEY = "RequestedCount";

    public int requestedCount = 0;

    public RequestedCountParam ()
    {
    }

    public RequestedCountParam ( int requestedCount )
    {
        super();

        this.requestedCount = requestedCount;
    }

    public String asXml ()
    {
        return toXml( false );
    }

    public String toXml ( boolean innerXml )
    {
        return XmlTags.element( KEY , null , String.valueOf( requestedCount ) , innerXml );
    }

    public int getRequestedCount ()
    {
        return requestedCount;
    }

    public void setRequestedCount ( int requestedCount )
    {
        this.requestedCount = requestedCount;
    }

}
