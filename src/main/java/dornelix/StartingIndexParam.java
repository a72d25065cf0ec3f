/*
 * Wraps the starting index, default 0, and renders it as a StartingIndex element whose text is the
 * decimal value, so 20 gives "20"; asXml is toXml(false).
 */
package dornelix;

import app.soap.XmlTags;

public class StartingIndexParam
{
    public static final String KEY = "StartingIndex";

    public int startingIndex = 0;

    public StartingIndexParam ()
    {
    }

    public StartingIndexParam ( int startingIndex )
    {
        super();
        this.startingIndex = startingIndex;
    }

    public String asXml ()
    {
        return toXml( false );
    }

    public String toXml ( boolean innerXml )
    {
        return XmlTags.element( KEY , null , String.valueOf( startingIndex ) , innerXml );
    }


    public int getStartingIndex ()
    {
        return startingIndex;
    }


    public void setStartingIndex ( int startingIndex )
    {
        this.startingIndex = startingIndex;
    }

}
