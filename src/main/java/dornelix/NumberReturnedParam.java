/*
 * Holds a returned-item count, default 0, with a getter and setter; unlike the sibling parameter
 * classes it has no XML rendering.
 */
package dornelix;

public class NumberReturnedParam
{
    public static final String KEY = "NumberReturned";

    public int value = 0;

    public NumberReturnedParam ()
    {
    }

    public NumberReturnedParam ( int value )
    {
        super();

        this.value = value;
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
