/*
 * Holds one sort property and one direction, and renders them as a SortCriteria element such as
 * "+title" or "-title".
 */
package dornelix;

import app.soap.XmlTags;

public class SortCriteriaParam
{
    public static final String KEY = "SortCriteria";

    public static final int NONE = -1;

    public static final int ASCENDING = 0;

    public static final int DESCENDING = 1;

    public String property = null;

    /**
     * Defaults to NONE, so a new instance stays invalid until setCriteria gives it ASCENDING or
     * DESCENDING.
     */
    public int order = NONE;

    public SortCriteriaParam ()
    {
    }

    public SortCriteriaParam ( String property , int order )
    {
        super();
        setCriteria( property , order );
    }

    public String asXml ()
    {
        return toXml( false );
    }

    /**
     * Only a valid pair produces text: ASCENDING adds a "+" prefix and DESCENDING a "-", so
     * ("date", DESCENDING) gives "-date". In every other case, null is passed as the element text.
     */
    public String toXml ( boolean innerXml )
    {
        String criteria = null;
        if (isValid()) {
            StringBuilder builder = new StringBuilder();
            if (order == ASCENDING) {
                builder.append( "+" );
            } else if (order == DESCENDING) {
                builder.append( "-" );
            }
            builder.append( property );

            criteria = builder.toString();
        }

        return XmlTags.element( KEY , null , criteria , innerXml );
    }


    public int getOrder ()
    {
        return order;
    }

    public String getProperty ()
    {
        return property;
    }

    /**
     * Requires a non-null property and an order of ASCENDING or DESCENDING; NONE or any other int
     * fails the check.
     */
    public final boolean isValid ()
    {
        if (property != null && (order == ASCENDING || order == DESCENDING)) {
            return true;
        }
        return false;
    }

    /**
     * Stores both values without checking them; validity is tested only when the element is
     * rendered.
     */
    public void setCriteria ( String property , int order )
    {
        this.property = property;
        this.order = order;
    }

}
