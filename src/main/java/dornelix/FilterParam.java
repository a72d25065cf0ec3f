/*
 * Collects filter strings and renders them as a single Filter element whose text joins them with
 * ";", or "*" when there are none.
 */
package dornelix;

import app.soap.XmlTags;

import java.util.ArrayList;

public class FilterParam
{
    public static final String KEY = "Filter";

    /**
     * Stays null until add or setValues creates the list.
     */
    public ArrayList<String> values = null;

    public FilterParam ()
    {
    }

    public FilterParam ( String[] values )
    {
        setValues( values );
    }

    public void add ( String value )
    {
        if (values == null) {
            values = new ArrayList<String>();
        }

        values.add( value );
    }

    public void clear ()
    {
        if (values == null) return;

        values.clear();
    }

    public String asXml ()
    {
        return toXml( false );
    }

    /**
     * For example, values "a" and "b" give "a;b", while a null or emptied list, including one
     * emptied by clear, gives "*".
     */
    public String toXml ( boolean innerXml )
    {
        String filters = "*";

        if (values != null && values.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                builder.append( values.get( i ) );
                if (i != values.size() - 1) {
                    builder.append( ";" );
                }
            }
            filters = builder.toString();
        }

        return XmlTags.element( KEY , null , filters , innerXml );
    }

    /**
     * Returns a new array on each call, or null when no list has been created.
     */
    public String[] getValues ()
    {
        if (values == null) return null;

        return values.toArray( new String[values.size()] );
    }


    /**
     * Replaces any existing list with a new one holding the array's elements in order.
     */
    public void setValues ( String[] values )
    {
        this.values = new ArrayList<String>();

        for (String str : values) {
            this.values.add( str );
        }
    }

}
