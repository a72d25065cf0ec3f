/*
 * Parses and rebuilds the semicolon-separated name=value list of a protocol-info fourth field. The
 * DLNA.ORG_PN, OP, PS, CI and FLAGS parameters get their own fields and typed accessors, and every
 * other pair lands in an OtherParamList. Each public setter updates its field and then calls
 * renewFourthField on the attached ProtocolInfo, if any, so the owner can pick up the new text.
 * toString joins the present parameters in a fixed order, followed by the others, and yields "*"
 * when nothing is set.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.prirolix.util.Log;

public class FourthField implements Parcelable {

	private static final String FOURTHFIELD_PN_PARAM = "DLNA.ORG_PN";
	private static final String FOURTHFIELD_OP_PARAM = "DLNA.ORG_OP";
	private static final String FOURTHFIELD_PS_PARAM = "DLNA.ORG_PS";
	private static final String FOURTHFIELD_CI_PARAM = "DLNA.ORG_CI";
	private static final String FOURTHFIELD_FLAGS_PARAM = "DLNA.ORG_FLAGS";
	private static final String FOURTHFIELD_DELIMITER = ";";
	private static final String FOURTHFIELD_EQUAL = "=";
	private static final char FOURTHFIELD_TRUE = '1';
	private static final char FOURTHFIELD_FALSE = '0';
	/**
	 * FLAGS bits are numbered 0 to 31, counting from the least significant bit of the first eight
	 * hex digits of the FLAGS value.
	 */
	private static final int FLAGS_PARAM_MAX_BIT = 32;
	public static final int FLAGS_PARAM_BIT_12_DIS_DTCP_MOVE_FLAG = 12;
	public static final int FLAGS_PARAM_BIT_13_DIS_DTCP_COPY_FLAG = 13;
	public static final int FLAGS_PARAM_BIT_14_LOP_CLEARTEXTBYTES_FLAG = 14;
	public static final int FLAGS_PARAM_BIT_15_CLEARTEXTBYTESEEK_FULL = 15;
	public static final int FLAGS_PARAM_BIT_16_LP_FLAG = 16;
	public static final int FLAGS_PARAM_BIT_20_DLNA_V1_5_FLAG = 20;
	public static final int FLAGS_PARAM_BIT_21_HTTP_STALLING = 21;
	public static final int FLAGS_PARAM_BIT_22_TM_B = 22;
	public static final int FLAGS_PARAM_BIT_23_TM_I = 23;
	public static final int FLAGS_PARAM_BIT_24_TM_S = 24;
	public static final int FLAGS_PARAM_BIT_25_RTSP_PAUSE = 25;
	public static final int FLAGS_PARAM_BIT_26_SN_INCREASING = 26;
	public static final int FLAGS_PARAM_BIT_27_S0_INCREASING = 27;
	public static final int FLAGS_PARAM_BIT_28_PLAYCONTAINER_PARAM = 28;
	public static final int FLAGS_PARAM_BIT_29_LOG_BYTES = 29;
	public static final int FLAGS_PARAM_BIT_30_LOG_NPT = 30;
	public static final int FLAGS_PARAM_BIT_31_SP_FLAG = 31;

	private String m_pnParam = null;
	private String m_opParam = null;
	private String m_psParam = null;
	private String m_ciParam = null;
	private String m_flagsParam = null;
	private OtherParamList m_otherParamList = null;
	/**
	 * The owner to notify on change, set through setProtocolInfo. It is not parcelled, so a
	 * restored object notifies no one until it is set again.
	 */
	private ProtocolInfo m_protocolInfo = null;

	public FourthField() {
		m_pnParam = null;
		m_opParam = null;
		m_psParam = null;
		m_ciParam = null;
		m_flagsParam = null;
		m_otherParamList = new OtherParamList();
		m_protocolInfo = null;
	}

	/**
	 * Reads in writeToParcel order and links the restored list back to this object through
	 * setFourthField.
	 */
	private FourthField(Parcel in) {
		m_pnParam = in.readString();
		m_opParam = in.readString();
		m_psParam = in.readString();
		m_ciParam = in.readString();
		m_flagsParam = in.readString();
		m_otherParamList = in.readParcelable(OtherParamList.class.getClassLoader());
		if (m_otherParamList != null) {
			m_otherParamList.setFourthField(this);
		}
	}

	public FourthField(String arg) {
		if (arg == null) {
			throw new IllegalArgumentException();
		}

		m_otherParamList = new OtherParamList();
		// A limit of -1 keeps empty entries; pieces without '=' are skipped, and for "a=b=c" only
		// "a" and "b" are used.
		String splitStr[] = arg.split(FOURTHFIELD_DELIMITER, -1);
		for (int i = 0; i < splitStr.length; i++) {
			String nameValueStr[] = splitStr[i].split(FOURTHFIELD_EQUAL, -1);
			if (nameValueStr == null || nameValueStr.length < 2) {
				continue;
			}

			// Only the first occurrence of each known name is kept in its field; a repeat, such as
			// a second DLNA.ORG_PN, fails the null test and goes to the other list.
			if (m_pnParam == null && FOURTHFIELD_PN_PARAM.equals(nameValueStr[0])) {
				m_pnParam = nameValueStr[1];
			} else if (m_opParam == null && FOURTHFIELD_OP_PARAM.equals(nameValueStr[0])) {
				m_opParam = nameValueStr[1];
			} else if (m_psParam == null && FOURTHFIELD_PS_PARAM.equals(nameValueStr[0])) {
				m_psParam = nameValueStr[1];
			} else if (m_ciParam == null && FOURTHFIELD_CI_PARAM.equals(nameValueStr[0])) {
				m_ciParam = nameValueStr[1];
			} else if (m_flagsParam == null && FOURTHFIELD_FLAGS_PARAM.equals(nameValueStr[0])) {
				m_flagsParam = nameValueStr[1];
			} else {
				m_otherParamList.set(nameValueStr[0], nameValueStr[1]);
			}
		}
		m_protocolInfo = null;
	}

	void setProtocolInfo(ProtocolInfo protocolInfo) {
		m_protocolInfo = protocolInfo;
	}

	/**
	 * Example: PN "MP3" and CI "0" give "DLNA.ORG_PN=MP3;DLNA.ORG_CI=0", followed by any other
	 * parameters.
	 */
	public String toString() {
		String returnValue = null;
		String param = null;

		if (m_pnParam != null) {
			param = FOURTHFIELD_PN_PARAM + FOURTHFIELD_EQUAL + m_pnParam;
			returnValue = addString(returnValue, param);
		}

		if (m_opParam != null) {
			param = FOURTHFIELD_OP_PARAM + FOURTHFIELD_EQUAL + m_opParam;
			returnValue = addString(returnValue, param);
		}

		if (m_psParam != null) {
			param = FOURTHFIELD_PS_PARAM + FOURTHFIELD_EQUAL + m_psParam;
			returnValue = addString(returnValue, param);
		}

		if (m_ciParam != null) {
			param = FOURTHFIELD_CI_PARAM + FOURTHFIELD_EQUAL + m_ciParam;
			returnValue = addString(returnValue, param);
		}

		if (m_flagsParam != null) {
			param = FOURTHFIELD_FLAGS_PARAM + FOURTHFIELD_EQUAL + m_flagsParam;
			returnValue = addString(returnValue, param);
		}

		param = m_otherParamList.toString();
		if (param != null) {
			returnValue = addString(returnValue, param);
		}

		if (returnValue == null) {
			returnValue = "*";
		}

		Log.v("FF", "toString:" + returnValue);
		return returnValue;
	}

	/**
	 * Joins with ';' and avoids a leading delimiter when a is still null.
	 */
	private String addString(String a, String b) {
		String temp = null;
		if (a != null) {
			temp = a + FOURTHFIELD_DELIMITER + b;
		} else {
			temp = b;
		}

		return temp;
	}

	public String getPnParam() {
		return m_pnParam;
	}

	/**
	 * OP counts only when it is exactly two characters: the first is the A value and the second
	 * the B value. Only '1' means true, so "10" gives A true and B false.
	 */
	public boolean getOpParamAval() {
		if (m_opParam != null && 2 == m_opParam.length()
				&& FOURTHFIELD_TRUE == m_opParam.charAt(0)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getOpParamBval() {
		if (m_opParam != null && 2 == m_opParam.length()
				&& FOURTHFIELD_TRUE == m_opParam.charAt(1)) {
			return true;
		} else {
			return false;
		}
	}

	public String getPsParam() {
		return m_psParam;
	}

	/**
	 * CI is true only for exactly the single character '1'.
	 */
	public boolean getCiParam() {
		if (m_ciParam != null && 1 == m_ciParam.length()
				&& FOURTHFIELD_TRUE == m_ciParam.charAt(0)) {
			return true;
		} else {
			return false;
		}
	}

	public String getFlagsParam() {
		return m_flagsParam;
	}

	public boolean getFlagsPrimaryParam(int arg) {

		// Out-of-range bit numbers return false rather than throwing.
		if (FLAGS_PARAM_MAX_BIT - 1 < arg || arg < 0) {
			return false;
		}
		boolean returnValue = false;
		try {
			if (m_flagsParam != null) {
				// Parsed as long so that a first digit of 8 to F does not overflow, then narrowed
				// to int keeping all 32 bits. Example: "01700000" is 0x01700000, which has bits
				// 20, 21, 22 and 24 set. A value shorter than eight characters or with non-hex
				// digits gives false.
				long tempLong = Long.parseLong(m_flagsParam.substring(0, 8), 16);
				int tempInt = (int) tempLong;
				if (1 == ((tempInt >> arg) & 1)) {
					returnValue = true;
				}
			}
		} catch (NumberFormatException e) {
			returnValue = false;
		} catch (IndexOutOfBoundsException e) {
			returnValue = false;
		}

		return returnValue;
	}

	public String getOtherParam(String arg) {
		if (m_otherParamList == null) {
			return null;
		}
		return m_otherParamList.get(arg);
	}

	public OtherParamList getOtherParams() {
		return m_otherParamList;
	}

	public void setPnParam(String arg) {
		m_pnParam = arg;
		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setOpParamAval(boolean arg) {
		// B is read before OP is replaced, so its value is kept; if OP was absent or malformed, B
		// reads false and the result is "10" or "00".
		boolean OpParamBval = getOpParamBval();
		String temp = "";
		if (arg) {
			temp += FOURTHFIELD_TRUE;
		} else {
			temp += FOURTHFIELD_FALSE;
		}

		if (!OpParamBval) {
			temp += FOURTHFIELD_FALSE;
		} else {
			temp += FOURTHFIELD_TRUE;
		}
		m_opParam = temp;

		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setOpParamBval(boolean arg) {
		// The same rebuild, with A kept and B replaced.
		boolean OpParamAval = getOpParamAval();
		String temp = "";
		if (OpParamAval) {
			temp += FOURTHFIELD_TRUE;
		} else {
			temp += FOURTHFIELD_FALSE;
		}

		if (!arg) {
			temp += FOURTHFIELD_FALSE;
		} else {
			temp += FOURTHFIELD_TRUE;
		}
		m_opParam = temp;

		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setPsParam(String arg) {
		m_psParam = arg;
		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setCiParam(boolean arg) {
		String temp = "";
		if (arg) {
			temp = FOURTHFIELD_TRUE + temp;
		} else {
			temp = FOURTHFIELD_FALSE + temp;
		}
		m_ciParam = temp;
		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setFlagsParam(String arg) {
		// Only the length is checked; the digits are not.
		if (arg == null || arg.length() != 32) {
			throw new IllegalArgumentException();
		}

		m_flagsParam = arg;
		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setFlagsPrimaryParam(int arg1, boolean arg2) {
		// arg1 set flags # param1=[0,FLAGS_PARAM_MAX_BIT-1]
		int length = 0;
		// Without FLAGS, starts from 32 zero characters, so the bit ends up in a fresh value.
		if (m_flagsParam == null) {
			m_flagsParam = "00000000000000000000000000000000";
		}
		length = m_flagsParam.length();
		// Bounded by the string length, which is 32 for the default and for values set through
		// setFlagsParam, and again by the range checks below.
		if (arg1 >= length || arg1 < 0) {
			throw new IllegalArgumentException();
		}

		// index of the hex digit holding the bit, most significant digit first
		int cnt = 0;
		// Each digit holds four bits, so the digit is (31 - arg1) / 4; for example, bit 20 lands
		// in digit 2.
		if (31 >= arg1 && arg1 >= 28) {
			cnt = 0;
		} else if (27 >= arg1 && arg1 >= 24) {
			cnt = 1;
		} else if (23 >= arg1 && arg1 >= 20) {
			cnt = 2;
		} else if (19 >= arg1 && arg1 >= 16) {
			cnt = 3;
		} else if (15 >= arg1 && arg1 >= 12) {
			cnt = 4;
		} else if (11 >= arg1 && arg1 >= 8) {
			cnt = 5;
		} else if (7 >= arg1 && arg1 >= 4) {
			cnt = 6;
		} else if (3 >= arg1 && arg1 >= 0) {
			cnt = 7;
		} else {
			throw new IllegalArgumentException();
		}

		char[] charArray = m_flagsParam.toCharArray();
		// The digit is expanded to four binary characters, most significant first, by left-padding
		// the output of toBinaryString; a non-hex digit throws NumberFormatException here.
		int intTemp = Integer.parseInt(String.valueOf(charArray[cnt]), 16);
		char charTemp[] = {
				'0', '0', '0', '0'
		};
		char charVal[] = Integer.toBinaryString(intTemp).toCharArray();
		int l = charVal.length;
		int x = 0;
		for (int i = l; i < 4; i++) {
			charTemp[x] = '0';
			x++;
		}
		for (int i = 0; i < l; i++) {
			charTemp[x] = charVal[i];
			x++;
		}

		// Maps the bit within the digit to its character position: bit 0 of the nibble is the last
		// character and bit 3 the first.
		arg1 %= 4;
		arg1 = (arg1 - 3) * -1;
		if (arg2) {
			charTemp[arg1] = FOURTHFIELD_TRUE;
		} else {
			charTemp[arg1] = FOURTHFIELD_FALSE;
		}

		// Example: bit 20 on all zeros selects digit 2, turns "0000" into "0001" and stores hex
		// "1", so the first eight digits become "00100000", which is 0x00100000. toHexString emits
		// lowercase, so a changed digit from a to f is stored in lowercase.
		charVal = String.valueOf(charTemp).toCharArray();
		intTemp = Integer.parseInt(String.valueOf(charVal), 2);
		charVal = Integer.toHexString(intTemp).toCharArray();
		charArray[cnt] = charVal[0];
		m_flagsParam = String.valueOf(charArray);

		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public void setOtherParam(String arg) {
		// Replaces the whole list with one parsed from arg, discarding the earlier other
		// parameters.
		m_otherParamList = new OtherParamList(arg);

		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	/**
	 * Forwards a change notification to the attached ProtocolInfo, if any, without changing this
	 * object.
	 */
	void renewOtherParam() {
		if (m_protocolInfo != null) {
			m_protocolInfo.renewFourthField();
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * m_protocolInfo is not written; the order here must match the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_pnParam);
		dest.writeString(m_opParam);
		dest.writeString(m_psParam);
		dest.writeString(m_ciParam);
		dest.writeString(m_flagsParam);
		dest.writeParcelable(m_otherParamList, flags);
	}

	public static final Creator<FourthField> CREATOR = new Creator<FourthField>() {
		public FourthField createFromParcel(Parcel source) {
			return new FourthField(source);
		}

		public FourthField[] newArray(int size) {
			return new FourthField[size];
		}
	};
}
