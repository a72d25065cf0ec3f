/*
 * Keeps an ordered list of key=value parameters parsed from a semicolon-separated string and
 * writes them back joined by semicolons. Lookups and updates act on the first entry whose key
 * begins with the given key. When a FourthField has been attached, appending a new parameter asks
 * it to renew. The list crosses a Parcel as its string form, and the attached FourthField is not
 * carried across.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of ProtocolInfo Other Params List.
 */
public class OtherParamList implements Parcelable
{
	private static final String	OTHER_PARAM_DELIMITER	= ";";
	private static final String	OTHER_PARAM_EQUAL		= "=";
	
    private List<OtherParam> m_list = null;
    /**
     * Set only through setFourthField; it stays null for lists made by either public constructor
     * or read from a Parcel.
     */
    private FourthField m_fourthField = null;


    // ***********************************************
    // CONSTRUCTOR
    // ***********************************************
    public OtherParamList()
    {
        m_list = new ArrayList<OtherParam>();
        m_fourthField = null;
    }

    public OtherParamList(String otherParam)
    {
        if (otherParam == null) {
            throw new IllegalArgumentException();
        }
        parse(otherParam);
        m_fourthField = null;
    }
    
    private OtherParamList(Parcel in) {
    	parse(in.readString());
    }
    
    void setFourthField(FourthField fourthField) {
    	m_fourthField = fourthField;
    }
    
    // ***********************************************
    // ACCESSOR
    // ***********************************************
    public boolean isEmpty()
    {
        return m_list.isEmpty();
    }

    public String get(String key)
    {
        String value = null;
        int size = m_list.size();

        for (int i = 0; i < size; i++) {
            // regionMatches over key.length() characters makes this a prefix test. A stored key
            // "A.OP" is found by "A" or by "A.OP", while a stored key shorter than the argument
            // never matches.
            if (m_list.get(i).getKey().regionMatches(0, key, 0, key.length()))   {
                value = m_list.get(i).getValue();
                break;
            }
        }
        return value;
    }

    public void set(String key, String value)
    {
        int size = m_list.size();
        
        // Replacing an existing value returns without notifying the FourthField; only a new entry,
        // appended at the end, triggers renewOtherParam.
        for (int i = 0; i < size; i++) {
            if (m_list.get(i).getKey().regionMatches(0, key, 0, key.length()))   {
                m_list.get(i).setValue(value);
                return;
            }
        }
        
        m_list.add(new OtherParam(this, key, value));
        if ( m_fourthField != null ) {
        	m_fourthField.renewOtherParam();
        }
        
    }

    public int size()
    {
        return m_list.size();
    }

    /**
     * Returns null, not an empty string, when the list is empty; writeToParcel passes that null
     * through, and parse turns it back into an empty list.
     */
    public String toString()
    {
        String ret = null;
        int size = m_list.size();
        for (int i = 0; i < size; i++) {
            ret = addString(ret, m_list.get(i).toString());
        }
        return ret;
    }

    // ***********************************************
    // PRIVATE METHOD
    // ***********************************************
    private String addString(String str1, String str2)
    {
        if (str1 != null){
            str1 = str1 + OTHER_PARAM_DELIMITER + str2;
        }
        else{
            str1 = str2;
        }
        return str1;
    }

    /**
     * Always starts a fresh list, so any earlier entries are dropped. Segments without '=' are
     * skipped and extra '=' parts are ignored: "A=1;B;C=2=3" yields A=1 and C=2.
     */
    private void parse(String otherParam)
    {
        String[] vector;
        String[] tuples;

        m_list = new ArrayList<OtherParam>();
        if (otherParam == null) {
            return;
        }

        vector = otherParam.split(";" , -1);

        for (int i = 0; i < vector.length; i++) {
            tuples = vector[i].split(OTHER_PARAM_EQUAL, -1);
            if ((tuples != null) && (tuples.length >= 2)) {
                m_list.add(new OtherParam(this, tuples[0], tuples[1]));
            }
        }
    }
    
	public static final Parcelable.Creator<OtherParamList> CREATOR
			= new Parcelable.Creator<OtherParamList>() {
		public OtherParamList createFromParcel(Parcel in) {
			return new OtherParamList(in);
		}

		public OtherParamList[] newArray(int size) {
			return new OtherParamList[size];
		}
	};

	public int describeContents() {
		return 0;
	}


	public void writeToParcel(Parcel out, int flags) {
		out.writeString(toString());
	}
}
