/*
 * Represents a DIDL-Lite item on top of ContentObject. It keeps the first @refID, dc:description
 * and upnp:longDescription, every upnp:publisher, and an AlbumArt for each upnp:albumArtURI.
 * Fields are filled from m_didl when the object is built from a string or a Parcel, and setters
 * write to m_didl, when one is held, before updating the field. setValue routes a path to the
 * matching setter, sends album art paths through confirmAlbumArtMethod, and passes unknown paths
 * to ContentObject. Each AlbumArt is bound to m_didl at its list position, and addAlbumArt,
 * setMetadata and the Parcel constructor redo that binding so positions stay aligned.
 */
package jp.co.prirolix.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.util.Log;

import org.w3c.dom.Element;

/**
 * UPnPの{@code ContentDirectory}で取得できる{@code upnp:class}情報の内、{@code object.item}
 * の情報を持つクラスです。
 * 
 * @see jp.co.prirolix.dlna.UPnPClassDef UPnPClassDef.UPNP_UPNP_CLASS_ITEM
 */
public class ContentItem extends ContentObject {

    private static final String TAG = "ContentItem";

    /**
     * コンストラクタ。
     * {@code didlObjectStr}で指定したDIDL-Liteの情報の内、ContentItemの情報をマッピングします。
     * @param didlObjectStr DIDL-Lite情報が格納された{@code String}
     * @param parentId 親情報
     * @throws IllegalArgumentException {@code didlObjectStr}の書式が正しくない
     * @see jp.co.prirolix.dlna.ContentObject#ContentObject(String, String)
     */
    public ContentItem(String didlObjectStr, String parentId) {

        // The base constructor leaves the parsed document in m_didl, and every read below depends
        // on it.
        super(didlObjectStr, parentId);
        Log.v(TAG, "ContentItem(String, String) : start");

        // ---- <upnp:publisher>要素を、全て展開
        try {
            // Collects every upnp:publisher in document order. A runtime failure leaves an empty
            // list, so the field is never null afterwards.
            m_publisherList = setStringList("upnp:publisher");
        } catch (RuntimeException e) {
            m_publisherList = new ArrayList<String>();
        }

        // ---- DidlLiteの各種情報を展開
        parseDidlLiteInContentItem();

        // ---- AlbumArtの情報を展開
        m_albumArtList = new ArrayList<AlbumArt>();        

        // ---- <upnp:albumArtURI>要素を、全て展開
        int i = 0;
        // Walks the upnp:albumArtURI elements from index 0 and stops at the first missing one.
        // Each element gets an AlbumArt bound to m_didl and its index. With three such elements,
        // indices 0 to 2 are wrapped and index 3 ends the loop.
        while (m_didl.getElement("upnp:albumArtURI", i) != null) {
            AlbumArt art = new AlbumArt(m_didl, i);
            m_albumArtList.add(art);
            i++;
        }

        Log.v(TAG, "ContentItem(String, String) : end");
    }

    /**
     * ContentItemクラスの新しく空のインスタンスを構築します。<br>
     * ContentItem内部で保持するDIDL-Liteの構造体は新規に構築されます。
     */
    public ContentItem() {

        Log.v(TAG, "ContentItem() : start");
        // Builds a new document for this instance, so the setters always have a DIDL-Lite to write
        // into.
        m_albumArtList = new ArrayList<AlbumArt>();
        m_publisherList = new ArrayList<String>();
        m_refId = null;
        m_description = null;
        m_longDescription = null;
        m_didl = new DIDLLite(2);

        Log.v(TAG, "ContentItem() : end");
    }

    /**
     * 空のインスタンスを構築します。
     * {@code hasDidl}が{@code false}の場合は内部のDIDL-Liteを新規に構築します。
     */
    ContentItem(boolean hasDidl) {

        super(hasDidl);

        Log.v(TAG, "ContentItem() : start");
        m_albumArtList = new ArrayList<AlbumArt>();
        m_publisherList = new ArrayList<String>();
        m_refId = null;
        m_description = null;
        m_longDescription = null;
        // When hasDidl is true, no DIDL-Lite is created here and m_didl is left as the base
        // constructor set it. The setters write to it only when it is non-null.
        if (!hasDidl) {
            m_didl = new DIDLLite(2);
        }

        Log.v(TAG, "ContentItem() : end");
    }

    /**
     * Item固有のDIDLノードを展開します。
     */
    private void parseDidlLiteInContentItem() {

        // ---- 属性
        try {
            // Only index 0 of each path is read. A runtime failure leaves that field null rather
            // than aborting construction or unparcelling.
            m_refId = m_didl.getValue("@refID", 0);
        } catch (RuntimeException e) {
            m_refId = null;
        }

        // ---- dc要素
        try {
            m_description = m_didl.getValue("dc:description", 0);
        } catch (RuntimeException e) {
            m_description = null;
        }

        // ---- upnp要素
        try {
            m_longDescription = m_didl.getValue("upnp:longDescription", 0);
        } catch (RuntimeException e) {
            m_longDescription = null;
        }
    }

    public String getRefId() {
        return m_refId;
    }

    public String getDescription() {
        return m_description;
    }

    public String getLongDescription() {
        return m_longDescription;
    }

    public Uri getAlbumArtUri(int index) {
        // Out-of-range indices, negative ones included, give null rather than an exception. The
        // two accessors below follow the same rule.
        if (m_albumArtList.size() > index && index >= 0) {
            return m_albumArtList.get(index).getUri();
        } else {
            return null;
        }
    }

    /**
     * このクラスの内部で保持するxmlのうち、指定した配列番号に対応する{@code <upnp:albumArtURI>}要素
     * が保持する{@code dlna:profileID}属性値を返します。<br>
     * 指定した配列番号に対応する属性が存在しない場合は{@code null}を返します。
     * @param index 配列番号
     * @return 対応する位置のプロファイルIDの値。該当が存在しない場合は{@code null}。
     */
    public String getAlbumArtUriProfileId(int index) {
        if (m_albumArtList.size() > index && index >= 0) {
            return m_albumArtList.get(index).getProfileID();
        } else {
            return null;
        }
    }

    /**
     * AlbumArtオブジェクトを取得します。
     * @param index 配列番号
     * @return AlbumArtオブジェクトを返します。情報が存在しない場合には{@code null}を返します。
     */
    public AlbumArt getAlbumArt(int index) {
        if (m_albumArtList.size() > index && index >= 0) {
            return m_albumArtList.get(index);
        } else {
            return null;
        }
    }

    public List<AlbumArt> getAllAlbumArt () {
        // Returns the field itself, and the AlbumArt objects in it remain bound to m_didl.
        return m_albumArtList;
    }

    public String getPublisher(int index) {
        // Uses getNthString, so an index outside the list yields null.
        return getNthString(m_publisherList, index);
    }

    public List<String> getAllPublisher () {
        return m_publisherList;
    }

    public void setRefId(String refId) {
        if (m_didl != null) {
            // Writes to the DIDL-Lite first when one is held, then copies the value into the field
            // that getRefId returns. The other single-value setters below follow the same order.
            setValue(m_didl, "@refID", refId, 0, DIDLLite.NameSpace_t.NS_XMLNS);
        }
        this.m_refId = refId;
    }

    public void setDescription(String description) {
        if (m_didl != null) {
            setValue(m_didl, "dc:description", description, 0, DIDLLite.NameSpace_t.NS_UPNP);
        }
        this.m_description = description;
    }

    public void setLongDescription(String longDescription) {
        if (m_didl != null) {
            setValue(m_didl, "upnp:longDescription", longDescription, 0, DIDLLite.NameSpace_t.NS_UPNP);
        }
        this.m_longDescription = longDescription;
    }

    /**
     * AlbumArtオブジェクトを基に{@code <upnp:albumArtURI>}要素を新規にこのオブジェクトに加えます。
     * 追加された要素は、この直後に呼ばれる情報取得メソッドから参照されるようになります。
     * @param obj 追加を行うオブジェクト
     */
    public void addAlbumArt(AlbumArt obj) {
        // Rejected before either the document or the list is modified.
        if (obj == null) {
            // ---- 内部ノードへの設定は行わず、例外を投げる
            throw new IllegalArgumentException("obj is null");
        }

        // ---- 内部ノードへの反映
        if (m_didl != null) {
            // The element is taken from the AlbumArt's own DIDL-Lite at its own index. This means
            // obj must already be bound to a document that holds that element.
            Element newElement = obj.getDIDLLite().getElement("upnp:albumArtURI", obj.getIndex());
            // ---- 必要な名前空間がアタッチされていなければ、アタッチを行う
            boolean[] isAttached = compareAttrNameSpace(newElement);
            if (isAttached == null) {
                throw new IllegalArgumentException();
            }
            try {
                // If adding fails, the namespaces attached above are detached again before the
                // error is rethrown wrapped.
                m_didl.addElement(newElement);
            } catch (RuntimeException e) {
                // ---- 名前空間の情報を元に戻す。
                removeNameSpace(isAttached);
                throw new RuntimeException(e);
            }
            // Rebinds obj to m_didl at the current list size, which is the position it takes once
            // appended. With three entries, it becomes index 3.
            obj.setDIDLLite(m_didl, m_albumArtList.size());
        }
        // ---- 追加する
        m_albumArtList.add(obj);
    }

    public void addPublisher (String publisher) {
        if (publisher == null) {
            throw new IllegalArgumentException();
        }
        if (m_didl != null) {
            // The value is added to the document when one is held and appended to the list, so a
            // new publisher always goes to the end.
            setValue(m_didl, "upnp:publisher", publisher, -1, DIDLLite.NameSpace_t.NS_UPNP);
        }
        m_publisherList.add(publisher);
    }

    /**
     * 指定パスの値を内部のDIDL-Liteから全て取得し、リストで返します。
     * @param path 取得する要素のxmlパス
     */
    protected List<String> setStringList(String path) {
        // Reads values at index 0, 1 and onward until the first null, so the first missing index
        // ends the list. With two publishers, indices 0 and 1 are added and index 2 stops the
        // loop.
        List<String> list = new ArrayList<String>();
        int i = 0;
        while (true) {
            String val = m_didl.getValue(path, i);
            if (val != null) {
                list.add(val);
            } else {
                return list;                    
            }
            i++;
        }
    }

    protected String getNthString(List<String> list, int index) {
        // A null list is a caller error. An index outside 0 to size-1 yields null.
        if (list == null) {
            throw new IllegalArgumentException("list is null");
        }
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        } else {
            return null;
        }
    }

    /**
     * Follows the same contract as getNthString, but for lists of Uri values.
     */
    protected Uri getNthUri(List<Uri> list, int index) {
        if (list == null) {
            throw new IllegalArgumentException("list is null");
        }
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        } else {
            return null;
        }
    }

    /**
     * 指定パスが表すItemオブジェクトの値を更新します。
     * @param path 設定する要素のxmlパス
     * @param value 設定する値
     * @param index 配列番号
     * @see jp.co.prirolix.dlna.DIDLLite#setLocalValue(String, String, int) DIDLLite#setLocalValue(String, String, int)
     */
    @Override
    public void setValue(String path, String value, int index) {

        // Null values are refused here, so the setters reached from confirmItemMethod never
        // receive null. Unclaimed paths go to ContentObject.
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        if (confirmItemMethod(path, value, index)) return;

        super.setValue(path, value, index);
    }

    /**
     * オブジェクトのクラスタイプを取得します。
     * Itemオブジェクトでは、"object.item"種別を意味する{@code int}値を返します。
     * @see jp.co.prirolix.dlna.UPnPClassDef UPnPClassDef クラス
     */
    public int getUpnpClassTypes() {

        Log.v(TAG, "getUpnpClassTypes()");
        // Type code 2 is the value ContentObjectFactory maps to ContentItem. Subclasses such as
        // ContentImageItem override it with their own code.
        return 2;
    }

    /**
     * このオブジェクトがItem種別かどうかを判別します。
     * @return Item種別であるため、常に{@code true}を返します。
     */
    public boolean isItem() {
        return true;
    }

    private boolean confirmItemMethod(String path,
                                      String value,
                                      int index) {

        // Returns true when the path was handled and false to let setValue pass it to
        // ContentObject.
        if (path == null || "".equals(path)) {
            throw new IllegalArgumentException("argument is invalid");
        }

        // ---- @要素
        if (path.startsWith("@")) {

            // Any other @ path returns false here and is left to ContentObject.
            if (path.equals("@refID")) {
                if (index == 0) {
                    setRefId(value);
                    return true;
                } else {
                    // ---- 配列範囲外 = 例外
                    throw new IllegalArgumentException("invalid index");
                }
            } else {
                // ---- 妥当なpathが指定されなかった場合
                return false;
            }
        }

        // ---- upnp要素
        if (path.startsWith("upnp:")) {

            // Uses startsWith rather than equals, so both upnp:albumArtURI and
            // upnp:albumArtURI@dlna:profileID reach confirmAlbumArtMethod, whose result is
            // returned unchanged.
            if (path.startsWith("upnp:albumArtURI")) {
                // ---- 処理をまとめたメソッドにジャンプ
                return confirmAlbumArtMethod(path, value, index);
            }

            if (path.equals("upnp:longDescription")) {
                if (index == 0) {
                    setLongDescription(value);
                    return true;
                } else {
                    // ---- 配列範囲外 = 例外
                    throw new IllegalArgumentException("invalid index");
                }
            }

            if (path.equals("upnp:publisher")) {
                // An index outside the publisher list appends the value at the end. An existing
                // index rewrites both the document node and the list entry at that position.
                if (getPublisher(index) == null) {
                    // ---- 配列最後尾を要求(見つからない場合) = ノード新規作成
                    addPublisher(value);
                    return true;
                } else {
                    // ---- ノードが存在した場合
                    setValue(m_didl, "upnp:publisher", value, index, DIDLLite.NameSpace_t.NS_UPNP);
                    m_publisherList.remove(index);
                    m_publisherList.add(index, value);
                    return true;
                }
            }            
        }

        // ---- dc要素
        if (path.startsWith("dc:")) {

            if (path.equals("dc:description")) {
                // dc:description is treated as single-valued, so only index 0 is accepted.
                if (index == 0) {
                    setDescription(value);
                    return true;
                } else {
                    // ---- 配列範囲外 = 例外
                    throw new IllegalArgumentException("invalid index");
                }
            }
        }

        // Unmatched paths, including dc: paths other than dc:description, go to ContentObject.
        return false;
    }

    /**
     * AlbumArt固有のヘルパーメソッドです。
     * confirmItemMethodでAlbumArtノードの処理をまとめるために、対象の操作専用のメソッドとして定
     * 義しました。
     * @param path , value , index
     * @return 処理対象かどうか
     * @see #confirmItemMethod(String, String, int)
     */
    private boolean confirmAlbumArtMethod(String path, String value, int index) {
        boolean hit = false;

        // ---- index番目が既存かどうか
        boolean exist = false;
        // getAlbumArt returns null outside the list, so exist is false for any negative or
        // too-large index.
        AlbumArt work = getAlbumArt(index);
        if (work != null) {
            exist = true;
        }

        // ---- upnp要素の範囲であると定義された要素を展開
        if (path.equals("upnp:albumArtURI")) {
            hit = true;
            Uri uri = Uri.parse(value);
            if (exist == true) {
                work.setUri(uri);
            } else {
                AlbumArt aa = new AlbumArt();
                aa.setUri(uri);
                addAlbumArt(aa);
            }
        } else if (exist == false) {
            // Attribute paths need an existing entry, so setting a profile ID for an index with no
            // AlbumArt throws.
            throw new IllegalArgumentException("elemnet is not exist");
        } else if (path.equals("upnp:albumArtURI@dlna:profileID")) {
            hit = true;
            work.setProfileID(value);
        }

        return hit;
    }

    /**
     * DIDL-Liteを内部保持情報(m_didl)にセットし、各AlbumArtにも新しいDIDL-Liteを設定します。<br>
     * ContentObejctクラスからオーバーライドされています。
     * 
     * @param metadata 保持情報にセットするDIDL-Lite形式のxml情報
     */
    @Override
    void setMetadata(String metadata) {

        super.setMetadata(metadata);

        // After the base call, each AlbumArt is rebound to the current m_didl at its list
        // position, so it reads the newly set metadata.
        if (m_albumArtList != null) {
            for (int i = 0; i < m_albumArtList.size(); i++) {
                m_albumArtList.get(i).setDIDLLite(m_didl, i);
            }
        }
    }

    /**
     * パーセル化に関する実装メソッドです。
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * パーセル化に関する実装メソッドです。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // The write order must match the Parcel constructor: base state, album art list, then
        // publisher list.
        dest.writeTypedList(m_albumArtList);
        dest.writeStringList(m_publisherList);
    }

    /**
     * パーセル化に関する実装コンストラクタです。
     */
    protected ContentItem(Parcel in) {

        super(in);
        Log.v(TAG, "ContentItem(Parcel) : start");

        // Reads the two lists in the same order writeToParcel wrote them, right after the base
        // fields.
        m_albumArtList = in.createTypedArrayList(AlbumArt.CREATOR);
        m_publisherList = in.createStringArrayList();
        try {
            // The @refID and description fields are not parcelled here. They are re-read from
            // m_didl, and any exception from that step is ignored.
            parseDidlLiteInContentItem();
        } catch (Exception e) {}

        // ---- 各AlbumArtに内部DIDL-Liteをセット
        if (m_albumArtList != null) {
            // Each unparcelled AlbumArt is bound to m_didl at its list position, as the string
            // constructor does.
            for (int i = 0; i < m_albumArtList.size(); i++) {
                m_albumArtList.get(i).setDIDLLite(m_didl, i);
            }
        }
        Log.v(TAG, "ContentItem(Parcel) : end");
    }

    /**
     * パーセル化に関する実装プロパティです。
     */
    public static final Parcelable.Creator<ContentItem> CREATOR
        = new Parcelable.Creator<ContentItem>() {

          public ContentItem createFromParcel(Parcel in) {
              // Delegates to the factory, which dispatches on the type code. A code for another
              // type makes this cast throw, and an unknown code returns null.
              return (ContentItem) ContentObjectFactory.createFromParcel(in);
          }

          public ContentItem[] newArray(int size) {
              return new ContentItem[size];
          }
    };

    private String m_refId;
    private String m_description;
    private String m_longDescription;
    /**
     * Protected so subclasses can reach it. Each entry's list position must equal the index it is
     * bound to in m_didl.
     */
    protected List<AlbumArt> m_albumArtList;
    private List<String> m_publisherList;
}
