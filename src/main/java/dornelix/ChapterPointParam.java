/*
 * Wraps an int chapter point, default 0, and renders it as an element named KEY whose text is the
 * decimal value, so 12 gives "12"; asXml is toXml(false).
 */
package dornelix;

import app.soap.XmlTags;

public class ChapterPointParam
{
    public static final String KEY = "chapter_point";

    public int value = 0;

    public ChapterPointParam ()
    {
    }

    public ChapterPointParam ( int value )
    {
        super();
        this.value = value;
    }

    public String asXml ()
    {
        return toXml( false );
    }

    public String toXml ( boolean innerXml )
    {
        return XmlTags.element( KEY , null , String.valueOf( value ) , innerXml );
    }


    public int getValue ()
    {
        return value;
    }


    public void setValue ( int value )
    {
        this.value = value;
    }

}
