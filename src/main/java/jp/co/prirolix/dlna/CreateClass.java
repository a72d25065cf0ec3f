/*
 * Wraps one upnp:createClass element inside a DIDL-Lite document and caches its class name, its
 * ContentObject class type and its includeDerived attribute. A constructor either builds its own
 * DIDLLite, from a fixed empty element or from caller XML, or attaches to a shared DIDLLite at an
 * element index, which marks it as controlled. parseCreateClass copies the element value and
 * attribute into the fields. The setters write to the DIDLLite first, then update the fields and
 * set the renew flag so that toString re-reads the tag. When parcelled while controlled, the
 * DIDLLite is left out, so the rebuilt object has a null m_didl.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * CreateClassクラス
 */
public class CreateClass implements Parcelable {

    /**
     * Android rebuilds instances through this creator, which hands the Parcel to the private
     * constructor; that constructor must read fields in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<CreateClass> CREATOR
                                    = new Parcelable.Creator<CreateClass>() {
        public CreateClass createFromParcel(Parcel in) {
            return new CreateClass(in);
        }

        public CreateClass[] newArray(int size) {
            return new CreateClass[size];
        }
    };

    /** DIDL-Lite */
    private DIDLLite m_didl = null;
    /** didl_renewFlagフラグ */
    private boolean m_renewFlag = true;
    /** m_isControlledFlag */
    private boolean m_isControlledFlag = false;
    /** createClass */
    private String m_createClassString = null;
    /** createClassタイプ */
    private int m_createClassType = -1;
    /** createClass */
    private String m_createClass = null;
    /** includeDerived */
    private boolean m_includeDerived = false;
    /** インデックス */
    private int m_index = 0;

    /**
     * 空のupnp:createClass要素を持つCreateClassオブジェクトを生成します。
     */
    public CreateClass() {
        m_createClassString = null;
        m_createClassType = -1;
        m_createClass = null;
        m_includeDerived = false;
        // Holds a single createClass element, so index 0 below addresses it; no parse runs here,
        // so the type stays at -1 and the class name stays null.
        m_didl = new DIDLLite(1);
        try {
            m_didl.addElementNS("<DIDL-Lite" + " " +
                    "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"" + " " +
                    "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
                    "<upnp:createClass></upnp:createClass>" +
                    "</DIDL-Lite>");
        } catch (DataFormatException e) {
//                固定の文字列のため無視する
        }
        m_index = 0;
        // With renew set, the first toString reads the element back from the DIDLLite instead of
        // returning the null cached string.
        m_renewFlag = true;
        m_isControlledFlag = false;
    }

    /**
     * Given a String string, attempt to generate a didl-lite representation of a property.<br/><br/>
     *
     * <p>
     * CreateClassオブジェクトを生成します。<br/>
     * 内部DIDL-Lite表現は<br/>
     * <DIDL-Lite xmlns="urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"<br/>
     * xmlns:upnp="urn:schemas-upnp-org:metadata-1-0/upnp/"<br/>
     * xmlns:dc="http://purl.org/dc/elements/1.1/"<br/>
     * xmlns:dlna="urn:schemas-dlna-org:metadata-1-0/"<br/>
     * xmlns:arib="urn:schemas-arib-or-jp:elements-1-0/"<br/>
     * xmlns:dtcp="urn:schemas-dtcp-or-jp:elements-1-0/"<br/>
     * xmlns:aml="urn:schemas-alpha-media-link-net:device-1-0/"><br/>
     * {@literal <upnp:createClass>object.item<upnp.createClass>}<br/>
     * </DIDL-Lite><br/>
     * <br/><br/>
     * </p>
     * @param	createClassString
     *          (String) クラスのString文字列パラメータ
     * @throws	DataFormatException
     *          データが正しく構成されていない場合発生例外。
     */
    public CreateClass(String createClassString) throws DataFormatException {
        // Rejected early because string concatenation would otherwise embed the text "null" in the
        // XML.
        if (createClassString == null) {
            throw new IllegalArgumentException ("CreateClass constructor argument is null");
        }
        
        m_didl = new DIDLLite(1);
        // The argument is inserted as-is between the root tags, so it must itself be the whole
        // element, e.g. <upnp:createClass includeDerived="1">object.item</upnp:createClass>; a
        // DataFormatException from addElementNS reaches the caller.
        m_didl.addElementNS("<DIDL-Lite" + " " +
                "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"" + " " +
                "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"" + " " +
                "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"" + " " +
                "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"" + " " +
                "xmlns:arib=\"urn:schemas-arib-or-jp:elements-1-0/\"" + " " +
                "xmlns:dtcp=\"urn:schemas-dtcp-or-jp:elements-1-0/\"" + " " +
                "xmlns:aml=\"urn:schemas-alpha-media-link-net:device-1-0/\">" +
                createClassString +
                "</DIDL-Lite>");
        m_index = 0;
        // The caller's string is kept as the cached toString result; renew false makes toString
        // return it verbatim until a setter changes the element.
        m_createClassString = createClassString;
        m_renewFlag = false;
        m_isControlledFlag = false;
        // Fills the class name, type and includeDerived from the element just added.
        parseCreateClass();
    }

    /**
     * Construct from DIDL-Lite.
     * @param didl     DIDL-Lite
     * @param index    Index
     */
    CreateClass(DIDLLite didl, int index) {
        if (didl == null) {
            throw new IllegalArgumentException("didl is null");
        }
        // The DIDLLite is shared, not owned; the controlled flag makes writeToParcel skip it.
        m_didl = didl;
        m_index = index;
        m_createClassString = null;
        m_renewFlag = true;
        m_isControlledFlag = true;
        parseCreateClass();
    }

    /**
     * With noCreate true, m_didl stays null until setDIDLLite supplies one; the fields keep their
     * empty defaults (-1 type, null class).
     */
    CreateClass(boolean noCreate) {
        m_didl = null;
        if (!noCreate) {
            m_didl = new DIDLLite(1);
            try {
                m_didl.addElementNS("<DIDL-Lite" + " " +
                        "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"" + " " +
                        "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
                        "<upnp:createClass></upnp:createClass>" +
                        "</DIDL-Lite>");
            } catch (DataFormatException e) {
//                固定の文字列のため無視する
            }
        }
        m_index = 0;
        m_createClassString = null;
        m_createClassType = -1;
        m_createClass = null;
        m_includeDerived = false;
        m_renewFlag = true;
        m_isControlledFlag = false;
    }

    /**
     * Reads in writeToParcel order: cached string, class name, includeDerived, index, renew flag,
     * then a marker; the DIDLLite follows only when the marker is not 1.
     */
    private CreateClass(Parcel src) {
        m_createClassString = src.readString();
        m_createClass = src.readString();
        try {
            // The type is not parcelled but recomputed from the class name; a name that
            // getUpnpClass rejects gives -1.
            m_createClassType = ContentObject.getUpnpClass(m_createClass);
        } catch (IllegalArgumentException e) {
            m_createClassType = -1;
        }
        m_includeDerived = src.readInt() != 0;
        m_index = src.readInt();
        m_renewFlag = src.readInt() != 0;
        if (src.readInt() != 1) {
            m_isControlledFlag = false;
            m_didl = (DIDLLite) src.readParcelable(DIDLLite.class.getClassLoader());
        } else {
            m_isControlledFlag = true;
        }
    }


    /**
     * Parse the Create Class's field and value data.
     */
    private void parseCreateClass() {
        String buff = null;
        {
            // A missing attribute means false; otherwise interpretBooleanValue decides, e.g. for
            // "1".
            buff = getValue("includeDerived");
            if (null == buff) {
                m_includeDerived = false;
            } else {
                m_includeDerived = ContentObject.interpretBooleanValue(buff);
            }
        }
        {
            buff = getValue();
            try {
                // A class name that getUpnpClass rejects gives type 0 here, while the name itself
                // is still stored unchanged.
                m_createClassType = ContentObject.getUpnpClass(buff);
            } catch (IllegalArgumentException e) {
                m_createClassType = 0;
            }
            m_createClass = buff;
        }
    }

    /**
     * 内部のDIDL-Liteオブジェクトを返します。
     * @return DIDL-Lite オブジェクト
     */
    DIDLLite getDIDLLite() {
        return m_didl;
    }

    /**
     * DIDL-Liteオブジェクトを設定します。
     * @param didl (DIDLLite)
     * @param index インデックス
     * @throws IllegalArgumentException
     *              didl == null DIDL-Lite オブジェクト
     */
    void setDIDLLite(DIDLLite didl, int index) {
        if (didl == null) {
            throw new IllegalArgumentException ("CreateClass setDIDLLite argument is null");
        }
        
        // The object now follows another element; all three parsed fields are replaced from it.
        m_didl = didl;
        m_index = index;
        m_isControlledFlag = true;
        parseCreateClass();
    }

    /**
     * インデックス値を取得します。
     * @return  int
     */
    int getIndex() {
        return m_index;
    }

    /**
     * クラス名を取得します。
     * @return クラス名
     */
    public String getCreateClass() {
        return m_createClass;
    }

    /**
     * オブジェクトのタイプ（ContentObjectクラスで定義されるタイプ）を取得します。
     * @return 取得したタイプ
     */
    public int getCreateClassType() {
        return m_createClassType;
    }

    /**
     * サブクラスを含むか否かを取得します。
     * @return サブクラスを含むか否か（true：サブクラスを含む、false,nullはサブクラスを含まない）
     */
    public boolean getIncludeDerived() {
        return m_includeDerived;
    }

    /**
     * クラス名を設定します。
     * @param createClass クラス名
     */
    public void setCreateClass(String createClass) {
        if (createClass == null) {
            throw new IllegalArgumentException("argument is null");
        }

        // Resolved before anything is written, so a rejected name throws before the DIDLLite or
        // the fields change.
        int ret = ContentObject.getUpnpClass(createClass);
        ContentObject.setValue(m_didl, "upnp:createClass",
                createClass, m_index, DIDLLite.NameSpace_t.NS_UPNP);

        m_createClassType = ret; 
        m_createClass = createClass; 
        m_renewFlag = true;
    }

    /**
     * サブクラスを含めるか設定します。
     * @param includeDerived サブクラスを含めるか否か（true：含める、false,null：含めない）
     */
    public void setIncludeDerived(boolean includeDerived) {
        int val = includeDerived ? 1 : 0;
        // Stored as "1" or "0" at the attribute path of this element's index.
        ContentObject.setValue(m_didl, "upnp:createClass@includeDerived",
                String.valueOf(val), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
        m_includeDerived = includeDerived;
        m_renewFlag = true;
    }

    /**
     * Convert the Create Class object to a DIDL-Lite XML string. <br/><br/>
     *
     * <p>
     * DIDL-Lite 形式の文字列に変換します。<br/><br/>
     * </p>
     * @return (String) 変換したCreate Classクラスの表現を示すString
     */
    @Override
    public String toString() {
        // The serialized tag is fetched only after a change marked the cache stale; later calls
        // reuse it.
        if (m_renewFlag) {
            m_createClassString = m_didl.getTagEx("upnp:createClass", m_index);
            m_renewFlag = false;
        }
        return m_createClassString;        
    }

    /**
     * DIDL-Liteオブジェクトの属性にあたる値を取得します。<br/>
     * @param name  属性名
     * @return
     * <br/><br/>
     * DIDL-Liteオブジェクトの要素の属性値を文字列で返します。<br/>
     * 属性値は接頭辞＠以降を指定します。<br/>
     * nameが指定する属性値がない場合はnullを戻します。<br/>
     * <br/>
     */
    private String getValue(String name) {
        String res = null;
        if (name == null) {
            throw new IllegalArgumentException ("name is null");
        }
        if ("".equals(name)) {
            throw new IllegalArgumentException ("name is empty");
        }

        // Attributes are addressed as element@name, e.g. "includeDerived" becomes
        // "upnp:createClass@includeDerived".
        final String head = "upnp:createClass@";
        String n = head + name;

        // Any RuntimeException from the lookup, including one from a missing element or a null
        // m_didl, is turned into a null result.
        try {
            String value = m_didl.getValue(n, m_index);
            res = value;
        } catch (RuntimeException e) {
        }

        return res;
    }

    private String getValue() {
        String val = null;
        try {
            // Same null-on-failure rule as the attribute lookup; parseCreateClass then stores the
            // null name.
            val = m_didl.getValue("upnp:createClass", m_index);
        } catch (RuntimeException e) {
        }
        return val;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_createClassString);
        dest.writeString(m_createClass);
        dest.writeInt(m_includeDerived ? 1 : 0);
        dest.writeInt(m_index);
        dest.writeInt(m_renewFlag ? 1 : 0);
        // Marker 1 means the DIDLLite belongs to another object and is not written; the reader
        // then leaves m_didl null.
        if (m_isControlledFlag) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeParcelable(m_didl, flags);
        }
    }
}
