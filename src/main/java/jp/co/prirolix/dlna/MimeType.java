package jp.co.prirolix.dlna;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import jp.co.prirolix.util.Log;

public class MimeType implements Externalizable {
	/**
	 * Characters that may not appear in a primary type or subtype; isTokenChar rejects these along
	 * with space, control characters and DEL.
	 */
	private static final String	TSPECIALS			= "()<>@,;:/[]?=\\\"";
	private static final String	DEFAULT_PRIMARY_TYPE	= "application";
	private static final String	DEFAULT_SUB_TYPE		= "*";
	private static final String	TAG					= "MimeType";

	private String	mPrimaryType;
	private String	mSubType;
	private MimeTypeParameterList	mParamList;

	public MimeType() {
		mPrimaryType = DEFAULT_PRIMARY_TYPE;
		mSubType = DEFAULT_SUB_TYPE;
		mParamList = new MimeTypeParameterList();
	}
	
	public MimeType(String rawdata) throws MimeTypeParseException {
		if ( rawdata == null ) {
			throw new IllegalArgumentException("rawdata == null");
		}
		parse(rawdata);
	}
	
	public MimeType(String primaryType, String subType)
					throws MimeTypeParseException {
		if ( primaryType == null ||  subType == null ) {
			throw new IllegalArgumentException(
						"primaryType or subType == null ");
		}
		setPrimaryType(primaryType);
		setSubType(subType);
		mParamList = new MimeTypeParameterList();
	}

	/**
	 * Splits on the first '/' and the first ';'. For "audio/mpeg; rate=44100" the primary type is
	 * "audio", the subtype is "mpeg", and "; rate=44100", semicolon included, is handed to the
	 * parameter list constructor. Without a ';' the subtype runs to the end of the string and the
	 * parameter list starts empty.
	 */
	private void parse(String rawdata) throws MimeTypeParseException {
		Log.v(TAG, "rawdata: " + rawdata );
		
		// get sub type.
		int slashIndex = rawdata.indexOf('/');
		if ( slashIndex < 0 ) {
			throw new MimeTypeParseException("Unable to find a sub type.");
		}
		setPrimaryType(rawdata.substring(0, slashIndex));
		
		// parse parameter
		int semicolonIndex = rawdata.indexOf(';');
		boolean hasParam = (semicolonIndex >=0) ? true : false;
		int subTypeEndIndex = (hasParam) ? semicolonIndex : rawdata.length();
		setSubType(rawdata.substring(slashIndex+1, subTypeEndIndex));
		mParamList = (hasParam) ? 
					new MimeTypeParameterList(rawdata.substring(semicolonIndex))
				  : new MimeTypeParameterList();
	}

	public String getPrimaryType() {
		return mPrimaryType;
	}
	
	public String getSubType() {
		return mSubType;
	}
	
	public void setPrimaryType(String primaryType) throws MimeTypeParseException {
		if ( primaryType == null ) {
			throw new IllegalArgumentException("primaryType == null");
		}
		
		String tmp = primaryType.trim();
		if ( !isLegalToken(tmp) ) {
			throw new MimeTypeParseException("primaryType has invalid token.");
		} 
		mPrimaryType = tmp;
	}
	
	public void setSubType(String subType) throws MimeTypeParseException {
		if ( subType == null ) {
			throw new IllegalArgumentException("subType == null");
		}
		
		String tmp = subType.trim();
		if ( !isLegalToken(tmp) ) {
			throw new MimeTypeParseException("subType has invalid token.");
		} 
		mSubType = tmp;
	}
	
	public MimeTypeParameterList getParameters() {
		return mParamList;
	}
	
	public String getParameter(String name) {
		return mParamList.get(name);
	}
	
	public void setParameter( String name, String value) {
		mParamList.set(name, value);
	}
	
	public void removeParameter(String name) {
		mParamList.remove(name);
	}

	public String toString() {
		return getBaseType() + mParamList.toString();
	}

	public String getBaseType() {
		return mPrimaryType + "/" + mSubType;
	}
	
	public boolean match(MimeType mimeType) {
		if ( mimeType == null ) {
			throw new IllegalArgumentException("mimeType == null");
		}
		
		boolean primaryMatched = mPrimaryType.equalsIgnoreCase(mimeType.getPrimaryType());
		boolean subMatched = (mSubType.equalsIgnoreCase(DEFAULT_SUB_TYPE)) ||
							  (mimeType.getSubType().equalsIgnoreCase(DEFAULT_SUB_TYPE)) ||
							   mSubType.equalsIgnoreCase(mimeType.getSubType());
		return (primaryMatched && subMatched) ? true : false;
	}
	
	public boolean match(String mimeTypeString) throws MimeTypeParseException {
		MimeType mimeType = new MimeType(mimeTypeString);
		return match(mimeType);
	}

	/**
	 * Reads one modified-UTF-8 string and parses it again, replacing the parts that parse
	 * successfully; a parse failure reaches the caller as an IOException carrying the parse
	 * exception's text.
	 */
	public void readExternal(ObjectInput in)
			throws IOException {
		try {
			parse(in.readUTF());
		} catch (MimeTypeParseException exp) {
			throw new IOException(exp.toString());
		}
	}

	public void writeExternal(ObjectOutput out)
			throws IOException {
		out.writeUTF(toString());
		out.flush();
	}
	
	/**
	 * True only for a non-empty string in which every character passes isTokenChar. The empty
	 * string left by trimming " " is rejected, and so is any inner space, as in "x mpeg".
	 */
	private boolean isLegalToken(String s) {
		boolean legal = false;
		int len = s.length();
		
		if ( len > 0 ) {
			for ( int i = 0; i < len; ++i ) {
				if ( !isTokenChar(s.charAt(i)) ) {
					return legal;
				}
			}
			legal = true;
		}
		
		return legal;
	}
	
	private boolean isTokenChar(char ch) {
		return (ch > 32 && ch < 127 && TSPECIALS.indexOf(ch) < 0);
	}
	
}
