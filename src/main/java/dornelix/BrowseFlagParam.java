/*
 * Holds the browse flag and renders it as an XML element named KEY through XmlTags.element, with
 * asXml being toXml(false). The flag starts as VALUE_METADATA, and setFlag stores any string, not
 * only the two constants.
 */
package dornelix;

import app.soap.XmlTags;

public class BrowseFlagParam
{
    public static final String KEY = "BrowseFlag";

    public static final String VALUE_METADATA = "BrowseMetadata";

    public static final String VALUE_DIRECT_CHILDREN = "BrowseDirectChildren";

    public String flag = VALUE_METADATA;

    public BrowseFlagParam ()
    {
    }

    public BrowseFlagParam ( String flag )
    {
        super();
        setFlag( flag );
    }

    public String asXml ()
    {
        return toXml( false );
    }

    public String toXml ( boolean innerXml )
    {
        return XmlTags.element( KEY , null , flag , innerXml );
    }

    public String getFlag ()
    {
        return flag;
    }

    public void setFlag ( String flag )
    {
        this.flag = flag;
    }

}
