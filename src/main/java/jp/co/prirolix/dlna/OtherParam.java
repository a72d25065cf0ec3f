/*
 * Holds one key=value pair of a parameter list together with the list that created it; both key
 * and value must be non-null at construction.
 */
package jp.co.prirolix.dlna;

/**
 * A class of ProtocolInfo Other Param.
 */
class OtherParam
{
    final OtherParamList owner;

    String m_key = null;
    String m_value = null;


    // ***********************************************
    // CONSTRUCTOR
    // ***********************************************
    public OtherParam(OtherParamList list, String key, String value)
    {
    	owner = list;
        m_key = null;
        m_value = null;

        if ((key == null) || (value == null))
        {
            throw new IllegalArgumentException();
        }
        m_key = key;
        m_value = value;
    }

    // ***********************************************
    // ACCESSOR
    // ***********************************************
    public String toString()
    {
        String ret;

        if (m_key != null && m_value != null)
        {
            ret = m_key + "=" + m_value;
        }
        else
        {
            // Reached only after setValue(null), since the constructor rejects null parts.
            ret = null;
        }
        return ret;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getValue()
    {
        return m_value;
    }

    /**
     * Accepts null and does not notify the owning list.
     */
    public void setValue(String value)
    {
        m_value = value;
    }
}
