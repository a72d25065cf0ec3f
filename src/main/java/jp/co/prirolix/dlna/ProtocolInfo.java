/*
 * Models a four-field, colon-separated protocol string made of two plain text fields, a MimeType
 * third field and a FourthField that is linked back to this object. An instance may also be bound
 * to a DIDL-Lite document and a res index. In that case each setter re-serializes the fields with
 * toString into that res element's protocolInfo attribute. The document is either built here
 * around a single res element or supplied by the caller, and a supplied document marks the
 * instance as controlled and is left out when parceling. toString normalizes the audio/l16 and
 * application/x-dtcp1 base types before joining the fields.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.prirolix.util.Log;

public class ProtocolInfo implements Parcelable {
	
	/**
	 * Used as the split limit, so colons inside the fourth field stay part of it.
	 */
	private static final int FIELD_NUMBER = 4;
	private static final String PROTOCOLINFO_DELIMITER = ":";
	
	public static final Parcelable.Creator<ProtocolInfo> CREATOR
		= new Parcelable.Creator<ProtocolInfo>() {
		public ProtocolInfo createFromParcel(Parcel in) {
			return new ProtocolInfo(in);
		}

		public ProtocolInfo[] newArray(int size) {
			return new ProtocolInfo[size];
		}
	};
	
    String m_firstField = null;
    String m_secondField = null;
    MimeType m_thirdField = null;
    FourthField m_fourthField = null;
    /**
     * True when m_didl came from outside, through the DIDLLite constructor or setDIDLLite; it
     * decides whether writeToParcel includes the document.
     */
    private boolean m_isControlledFlag = false;
    private DIDLLite m_didl;
    private int m_index;
    
	/**
	 * Defaults to "*:*:*:*" with a null third field; a failure while building the base document is
	 * swallowed.
	 */
	public ProtocolInfo() {
		m_firstField = "*";
		m_secondField = "*";
		m_thirdField = null;
		m_fourthField = new FourthField();
		m_fourthField.setProtocolInfo(this);
		
		m_didl = new DIDLLite(2);
		try {
			String base = "<DIDL-Lite " +
					  "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><res></res></DIDL-Lite>";
			m_didl.addElementNS(base);
		} catch (DataFormatException  e) {
		}
		m_index = 0;
		m_isControlledFlag = false;
		ContentObject.setValue(m_didl, "res@protocolInfo", "*:*:*:*", m_index, DIDLLite.NameSpace_t.NS_XMLNS);
	}
	
	/**
	 * Reads in the same order writeToParcel writes, and a MIME string that no longer parses
	 * becomes a null third field. A controlled instance comes back with no document, so its
	 * setters update only the fields.
	 */
	private ProtocolInfo(Parcel in) {
		m_firstField = in.readString();
		m_secondField = in.readString();
		String mime = in.readString();
		if ( mime == null ) {
			m_thirdField = null;
		} else {
			try {
				m_thirdField = new MimeType(mime);
			} catch ( MimeTypeParseException exp ) {
				m_thirdField = null;
			}
		}
		m_fourthField = in.readParcelable(FourthField.class.getClassLoader());
		m_index = in.readInt();
		if (in.readInt() == 1) {
			m_isControlledFlag = true;
		} else {
			m_isControlledFlag = false;
			m_didl = in.readParcelable(DIDLLite.class.getClassLoader());
		}
		if ( m_fourthField != null ) {
			m_fourthField.setProtocolInfo(this);
		}
	}
	
	/**
	 * Only a failure building the base document reaches the caller. Parse errors and bad arguments
	 * are swallowed, in which case the attribute is not written and the fields keep either the
	 * defaults or whatever was parsed before the failure.
	 */
	public ProtocolInfo(String protocolInfo) throws DataFormatException {
        if (protocolInfo == null) {
            throw new IllegalArgumentException("protocolInfo is null");
        }
		m_didl = new DIDLLite(2);
		String base = "<DIDL-Lite " +
						  "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><res> </res></DIDL-Lite>";
		m_didl.addElementNS(base);
		m_index = 0;
		m_isControlledFlag = false;
	    try {
			parseProtocolInfo(protocolInfo);
			ContentObject.setValue(m_didl, "res@protocolInfo", protocolInfo, m_index, DIDLLite.NameSpace_t.NS_XMLNS);
	    } catch (DataFormatException e) {
	    } catch (IllegalArgumentException e) {
		}
	}
	
	/**
	 * Parses without any document, so setters update only the fields.
	 */
	ProtocolInfo(String protocolInfo, int index) {
        if (protocolInfo == null) {
            throw new IllegalArgumentException("protocolInfo is null");
        }
        m_index = index;
		m_isControlledFlag = false;
		m_didl = null;
	    try {
			parseProtocolInfo(protocolInfo);
		} catch (DataFormatException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Reads the value from the res element at index and parses it. A missing value, or a
	 * RuntimeException from the lookup, ends in IllegalArgumentException, while a parse failure is
	 * swallowed.
	 */
	ProtocolInfo(DIDLLite didl, int index) {
        if (didl == null) {
            throw new IllegalArgumentException("didl is null");
        }
        m_didl = didl;
        m_index = index;
		m_isControlledFlag = true;
		String info = null;
		try {
			info = m_didl.getValue("res@protocolInfo", m_index);
			Log.v("ProtocolInfo", "ProtocolInfo : " + info);
		} catch (RuntimeException e) {
		}
        if (info == null) {
            throw new IllegalArgumentException("didl is null");
        }
        try {
			parseProtocolInfo(info);
		} catch (DataFormatException e) {
		} 
	}
	
	/**
	 * For "http-get:*:audio/mpeg:A=1:B" the limit yields http-get, *, audio/mpeg and "A=1:B". With
	 * fewer than four parts every field is reset to its default before throwing. The fourth field
	 * is built before the MIME type, so on an invalid third part the first, second and fourth
	 * fields already hold the new values.
	 */
	private void parseProtocolInfo(String protocolInfo) throws DataFormatException {
        String pFields[] = protocolInfo.split(PROTOCOLINFO_DELIMITER, FIELD_NUMBER);
       
        if ( pFields.length < 4 ) {
    		m_firstField = "*";
    		m_secondField = "*";
    		m_thirdField = null;
    		m_fourthField = new FourthField();
    		m_fourthField.setProtocolInfo(this);
            throw new DataFormatException("Parse Failed: smaller than 4 fields.");
        }
        
        m_firstField = pFields[0];
        m_secondField = pFields[1];
        m_fourthField = new FourthField(pFields[3]);
		m_fourthField.setProtocolInfo(this);
        
        try {
            m_thirdField = new MimeType(pFields[2]);
        } catch (MimeTypeParseException e) {
        	Log.d("PInfo", "mimeType is invalid." , e);
            throw new DataFormatException("Parse Failed.", e);
        }
	}

	DIDLLite getDIDLLite() {
		return m_didl;
	}
	void setDIDLLite(DIDLLite didl, int index) {
        if (didl == null) {
            throw new IllegalArgumentException("ProtocolInfo setDIDLLite argument is null");
        }
        m_didl = didl;
        m_index = index;
		m_isControlledFlag = true;
	}
	
	/**
	 * A null third field prints as *.
	 */
	public String toString() {
        String ret = "";
        if (m_thirdField == null) {
            ret = m_firstField + ":" + m_secondField + ":*:" + m_fourthField.toString();
        } else if (m_thirdField.getBaseType() != null && m_thirdField.getBaseType().equalsIgnoreCase("audio/l16")){
        	MimeTypeParameterList pList = m_thirdField.getParameters();
            String rate = null;
            String channels = null;
            String lpcm3Field = null;
        	if (pList != null) {
        		rate = pList.get("rate");
        		channels = pList.get("channels");
        		if (pList.size() == 2 && rate != null && channels != null) {
                	lpcm3Field = "audio/L16;" + "rate=" + rate + ";" + "channels=" + channels; 
                    Log.v("ProtocolInfo", "lpcm3Field [Matched] : " + lpcm3Field);
                    ret = m_firstField + ":" + m_secondField + ":" + lpcm3Field + ":" + m_fourthField.toString();
        		}
        	} 
        	if ( lpcm3Field == null ) {
                lpcm3Field = m_thirdField.toString().replaceFirst("audio/l16", "audio/L16").replaceAll("[ ]", "");
        		Log.v("ProtocolInfo", "lpcm3Field [illegal case]: " + lpcm3Field);
                ret = m_firstField + ":" + m_secondField + ":" + lpcm3Field + ":" + m_fourthField.toString();
        	}

        } else if (m_thirdField.getBaseType() != null && m_thirdField.getBaseType().equalsIgnoreCase("application/x-dtcp1")){
        	MimeTypeParameterList pList = m_thirdField.getParameters();
        	String dtcp1host;
        	String dtcp1port;
        	String dtcp1raport;
        	String contentformat;
        	if (pList != null) {
        		dtcp1host = pList.get("dtcp1host");
        		dtcp1port = pList.get("dtcp1port");
        		dtcp1raport = pList.get("dtcp1raport");
        		contentformat = pList.get("contentformat");
        		StringBuffer dtcp3Field = new StringBuffer("application/x-dtcp1");

        		if ( dtcp1host != null ){
                    dtcp3Field.append(";DTCP1HOST=");
                    dtcp3Field.append(dtcp1host);
        		}
        		if ( dtcp1port != null ) {
        			dtcp3Field.append(";DTCP1PORT=");
        			dtcp3Field.append(dtcp1port);
        		}
        		if ( dtcp1raport != null ) {
        			dtcp3Field.append(";DTCP1RAPORT=");
        			dtcp3Field.append(dtcp1raport);
        		}
        		if ( contentformat != null ) {
        			dtcp3Field.append(";CONTENTFORMAT=\"");
        			dtcp3Field.append(contentformat);
        			dtcp3Field.append("\"");
        		}
        		Log.v("ProtocolInfo", "dtcp3Field [Matched] : " + dtcp3Field);
                ret = m_firstField + ":" + m_secondField + ":" + dtcp3Field.toString() + ":" + m_fourthField.toString();
        	} else {
                ret = m_firstField + ":" + m_secondField + ":" + m_thirdField.toString() + ":" + m_fourthField.toString();
        	}
        } else {
            ret = m_firstField + ":" + m_secondField + ":" + m_thirdField.toString() + ":" + m_fourthField.toString();
        }
        return ret;
	}
	
	public String getFirstField() {
		return m_firstField;
	}
	
	public String getSecondField() {
		return m_secondField;
	}
	
	public MimeType getThirdField() {
		Log.v("ProtocolInfo", "m_thirdField : " + m_thirdField);
		return m_thirdField;
	}

	public FourthField getFourthField() {
		return m_fourthField;
	}

	public boolean canSeekInTimeDomain() {
		return m_fourthField.getOpParamAval();
	}

	public boolean canSeekInNwByteDomain() {
		return m_fourthField.getOpParamBval();
	}
	
	public boolean canSeekInCleartextByteDomain() {
		return m_fourthField.getFlagsPrimaryParam(15);
	}

	/**
	 * A null argument restores the * wildcard; with a bound document the whole string is rewritten
	 * into res@protocolInfo at m_index.
	 */
	public void setFirstField(String first) {
		if ( first == null ) {
			m_firstField = "*";
		} else {
			m_firstField = first;
		}
		if ( m_didl != null) {
			ContentObject.setValue(m_didl, "res@protocolInfo", toString(), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
		}
	}
	
	public void setSecondField(String second) {
		if ( second == null ) {
			m_secondField = "*";
		} else {
			m_secondField = second;
		}
		if ( m_didl != null) {
			ContentObject.setValue(m_didl, "res@protocolInfo", toString(), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
		}
	}
	
	/**
	 * Accepts null, which toString then prints as *.
	 */
	public void setThirdField(MimeType third) {
		m_thirdField = third;
		if ( m_didl != null) {
			ContentObject.setValue(m_didl, "res@protocolInfo", toString(), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
		}
	}
	
	/**
	 * The document is updated before the new fourth field is linked back to this object.
	 */
	public void setFourthField(FourthField fourth) {
		if ( fourth == null ) {
	        throw new IllegalArgumentException("ProtocolInfo: m_fourthField is null");
		}
		m_fourthField = fourth;
		if ( m_didl != null) {
			ContentObject.setValue(m_didl, "res@protocolInfo", toString(), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
		}
		if ( m_fourthField != null ) {
			m_fourthField.setProtocolInfo(this);
		}
	}
	
	/**
	 * Rewrites res@protocolInfo from the current fields, so that changes made on the fourth field
	 * can be pushed into the bound document.
	 */
	void renewFourthField() {
		if ( m_didl != null) {
			ContentObject.setValue(m_didl, "res@protocolInfo", toString(), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
		}
	}
	
	// *************************************************
	// Parcelable
	// *************************************************
	public int describeContents() {
		return 0;
	}
	/**
	 * The field order here must match the Parcel constructor; the document is written only for
	 * instances that are not controlled.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(m_firstField);
		out.writeString(m_secondField);
		if ( m_thirdField == null ) {
			out.writeString(null);
		} else {
			out.writeString(m_thirdField.toString());
		}
		out.writeParcelable(m_fourthField, flags);
		out.writeInt(m_index);
		if (m_isControlledFlag) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
			out.writeParcelable(m_didl, flags);
		}
	}
}
