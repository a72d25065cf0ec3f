/*
 * Keeps a 32-bit flag word that travels as eight hexadecimal digits in the "@dlna:dlnaManaged"
 * attribute of a DIDLLite document. The word is parsed from text or from an existing DIDLLite,
 * read and changed one bit at a time, and each change is written back into the attached DIDLLite
 * when there is one. Parcelling writes the word and whether the DIDLLite came from outside. Only a
 * self-built DIDLLite is parcelled with it, so an object restored from a controlled one has no
 * DIDLLite.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public class DlnaManaged implements Parcelable {

	public static final int DLNAMANAGED_BIT_UPLOAD_CONTENT = 0;
	public static final int DLNAMANAGED_BIT_CREATE_CHILD_CONTAINER = 1;
	public static final int DLNAMANAGED_BIT_DESTROY_ITEM = 2;
	public static final int DLNAMANAGED_BIT_UPLOAD_CONTENT_WITH_OCM_DESTROY_ITEM = 3;
	public static final int DLNAMANAGED_BIT_RESERVED_START = 4;
	public static final int DLNAMANAGED_BIT_RESERVED_END = 31;
	public static final int DLNAMANAGED_BIT_MAX = 32;

	private int m_dlnaManaged = 0;
	/**
	 * True once the DIDLLite was handed in through the DIDLLite constructor or setDIDLLite;
	 * writeToParcel then leaves the DIDLLite out.
	 */
	private boolean m_isControlledFlag = false;
	private DIDLLite m_didl = null;

	public DlnaManaged() {
		m_dlnaManaged = 0;
		m_isControlledFlag = false;
		m_didl = new DIDLLite(2);
		m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DLNA);
		ContentObject.setValue(m_didl, "@dlna:dlnaManaged", "00000000", 0, DIDLLite.NameSpace_t.NS_DLNA);
	}

	/**
	 * Leaves m_didl null, so setDlnaManaged changes only the int until setDIDLLite attaches a
	 * document.
	 */
	DlnaManaged(int dlnaManaged) {
		m_dlnaManaged = dlnaManaged;
		m_isControlledFlag = false;
	}

	/**
	 * Reads in the order writeToParcel wrote; a flag of 1 means no DIDLLite follows, and m_didl
	 * stays null.
	 */
	private DlnaManaged(Parcel in) {
		m_dlnaManaged = in.readInt();
		int temp = in.readInt();
		if (temp == 1) {
			m_isControlledFlag = true;
		} else {
			m_isControlledFlag = false;
			m_didl = in.readParcelable(DIDLLite.class.getClassLoader());
		}
	}

	public DlnaManaged(String arg) {
		if (arg == null || arg.length() != 8) {
			throw new IllegalArgumentException();
		}
		m_didl = new DIDLLite(2);
		m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DLNA);
		ContentObject.setValue(m_didl, "@dlna:dlnaManaged", arg, 0, DIDLLite.NameSpace_t.NS_DLNA);
		try {
			// Example: "0000000A" gives 10, so bits 1 and 3 are set; text above 7FFFFFFF does not
			// fit an int and ends as IllegalArgumentException.
			m_dlnaManaged = Integer.parseInt(arg, 16);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("parse error");
		}
		m_isControlledFlag = false;
	}

	DlnaManaged(DIDLLite didl) {
		if (didl == null) {
			throw new IllegalArgumentException("didl is null");
		}

		m_didl = didl;
		m_isControlledFlag = true;

		String temp = null;
		try {
			temp = m_didl.getValue("@dlna:dlnaManaged", 0);
		} catch (RuntimeException e) {
			// temp stays null and is reported below
		}
		if (temp == null) {
			throw new IllegalStateException("res@dtcp:uploadInfo is not exist");
		} else if (temp.length() != 8) {
			throw new IllegalStateException("res@dtcp:uploadInfo is invalid length");
		}

		try {
			m_dlnaManaged = Integer.parseInt(temp, 16);
		} catch (NumberFormatException e) {
			throw new IllegalStateException("parse error");
		}
	}

	DIDLLite getDIDLLite() {
		return m_didl;
	}

	void setDIDLLite(DIDLLite didl) {
		if (didl == null) {
			throw new IllegalArgumentException("DlnaManaged setDIDLLite argument is null");
		}

		m_didl = didl;
		m_isControlledFlag = true;
	}

	public boolean getDlnaManaged(int bit) {
		if (bit < 0 || bit >= DLNAMANAGED_BIT_MAX) {
			throw new IllegalArgumentException();
		}

		// Example: with word 5 and bit 2, (5 >> 2) & 1 is 1, so the result is true.
		long returnValue = (m_dlnaManaged >> bit) & 0x1;
		if (0x1 == returnValue) {
			return true;
		} else {
			return false;
		}
	}

	public void setDlnaManaged(int bit, boolean enable) {
		if (bit < 0 || bit >= DLNAMANAGED_BIT_MAX) {
			throw new IllegalArgumentException();
		}

		int mask = 0x1 << bit;
		if (!enable) {
			m_dlnaManaged &= ~mask;
		} else {
			m_dlnaManaged |= mask;
		}

		// Keeps the attribute in step with the int; for example, setting bit 3 on 0 stores 8 and
		// writes its eight-digit hex text.
		if (m_didl != null) {
			String param = UploadInfo.intToHexString(m_dlnaManaged, 8);
			ContentObject.setValue(m_didl, "@dlna:dlnaManaged", param, 0, DIDLLite.NameSpace_t.NS_DLNA);
		}
	}

	public String toString() {
		return UploadInfo.intToHexString(m_dlnaManaged, 8);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_dlnaManaged);
		if (m_isControlledFlag) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
			dest.writeParcelable(m_didl, flags);
		}
	}

	public static final Creator<DlnaManaged> CREATOR = new Creator<DlnaManaged>() {
		public DlnaManaged createFromParcel(Parcel source) {
			return new DlnaManaged(source);
		}

		public DlnaManaged[] newArray(int size) {
			return new DlnaManaged[size];
		}
	};
}
