/*
 * Wraps an object id string, null by default, and renders it as an ObjectID element through
 * XmlTags.element; a null id is passed to XmlTags.element unchanged.
 */
package dornelix;

import app.soap.XmlTags;

public class ObjectIdParam
{
    public static final String KEY = "ObjectID";

    public String objectId = null;

    public ObjectIdParam ()
    {
    }

    public ObjectIdParam ( String objectId )
    {
        super();
        this.objectId = objectId;
    }

    public String asXml ()
    {
        return toXml( false );
    }

    public String toXml ( boolean innerXml )
    {
        return XmlTags.element( KEY , null , objectId , innerXml );
    }

    public String getObjectId ()
    {
        return objectId;
    }

    public void setObjectId ( String objectId )
    {
        this.objectId = objectId;
    }
}
