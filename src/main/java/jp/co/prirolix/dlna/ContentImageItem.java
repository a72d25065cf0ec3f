/*
 * Holds the DIDL-Lite fields of an image item on top of ContentItem: every dc:rights value, the
 * first upnp:rating, and the first dc:date as a Calendar. Values are read from the parsed m_didl
 * at construction. Each setter writes to m_didl, when one is held, before updating its field, so
 * the getters and the document agree. The generic setValue path tries the image-specific paths
 * first and hands the rest to ContentItem. Parcelling appends the rights list after the base
 * state, while rating and date are re-derived from m_didl when the object is read back.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prirolix.util.Log;

/**
 * UPnPの{@code ContentDirectory}で取得できる{@code upnp:class}情報の内、{@code object.item.imageItem}
 * の情報を持つクラスです。
 * 
 * @see jp.co.prirolix.dlna.UPnPClassDef UPnPClassDef.UPNP_UPNP_CLASS_ITEM_IMAGEITEM
 */
public class ContentImageItem extends ContentItem {

    private static final String TAG = "ContentImageItem";

    /**
     * コンストラクタ。
     * {@code didlObjectStr}で指定したDIDL-Liteの情報の内、ContentImageItemの情報をマッピングします。
     * @param didlObjectStr DIDL-Lite情報が格納された{@code String}
     * @param parentId 親情報
     * @throws IllegalArgumentException {@code didlObjectStr}の書式が正しくない
     * @see jp.co.prirolix.dlna.ContentItem#ContentItem(String, String)
     */
    public ContentImageItem(String didlObjectStr, String parentId) {

        // The base constructors must run first, because they leave the parsed DIDL-Lite in m_didl.
        // Both setStringList and parseDidlLiteInContentImageItem read from it.
        super(didlObjectStr, parentId);
        Log.v(TAG, "ContentImageItem(String, String) : start");

        // ---- dc要素の可変値部分のアクセサ要素
        try {
            // Collects the dc:rights values in document order. Any runtime failure while reading
            // leaves an empty list instead of failing construction, so m_rightsList is never null
            // after this constructor.
            m_rightsList = setStringList("dc:rights");
        } catch (RuntimeException e) {
            m_rightsList = new ArrayList<String>();
        }

        // ---- DIDL-Liteの各種情報を展開
        parseDidlLiteInContentImageItem();

        Log.v(TAG, "ContentImageItem(String, String) : end");
    }

    /**
     * ImageItemクラスの新しく空のインスタンスを構築します。
     */
    public ContentImageItem() {

        Log.v(TAG, "ContentImageItem() : start");
        // A fresh instance has no rights, rating or date. Its m_didl comes from the ContentItem
        // default constructor, which this constructor calls implicitly.
        m_rightsList = new ArrayList<String>();
        m_rating = null;
        m_date = null;

        Log.v(TAG, "ContentImageItem() : end");
    }

    ContentImageItem(boolean hasDidl) {

        // Passes hasDidl up, so ContentItem builds its own DIDL-Lite only when hasDidl is false.
        super(hasDidl);

        Log.v(TAG, "ContentImageItem() : start");
        m_rightsList = new ArrayList<String>();
        m_rating = null;
        m_date = null;

        Log.v(TAG, "ContentImageItem() : end");
    }

    /**
     * ImageItem固有のDCノードおよびUPNPノードを展開します。
     */
    private void parseDidlLiteInContentImageItem() {

        // ---- upnp要素の範囲であると定義された要素を展開
        try {
            // Only the first upnp:rating is kept. A lookup failure leaves the rating null rather
            // than aborting construction.
            m_rating = m_didl.getValue("upnp:rating", 0);
        } catch (RuntimeException e) {
            m_rating = null;
        }

        // ---- dc要素
        try {
            // The first dc:date is turned into a Calendar through DcDate. Any runtime failure
            // while reading or parsing leaves m_date null.
            m_date = new DcDate(m_didl.getValue("dc:date", 0)).getDate();
        } catch (RuntimeException e) {
            m_date = null;
        }
    }

    /**
     * 権利情報を取得します。
     * @param index 配列番号
     * @return 権利情報を返します。情報が存在しない場合は{@code null}が返されます。
     */
    public String getRights(int index) {

        // Bounds checking is left to getNthString, so a negative or too-large index yields null
        // instead of throwing.
        return getNthString(m_rightsList, index);
    }

    public List<String> getAllRights () {
        // Returns the field itself, not a copy. Changes made through the returned list are not
        // written to m_didl.
        return m_rightsList;
    }

    public String getRating() {
        return m_rating;
    }

    /**
     * Imageの日付情報を取得します。
     * 日付情報は{@code Calendar}で返されます。
     * @return 保持している日付情報を返します。情報がない場合は{@code null}を返します。
     */
    public Calendar getDate() {
        return m_date;
    }
    public String getDateStr() {

        String dateStr = null;

        // With no date stored the result is null. A stored date that DcDate cannot format raises
        // IllegalArgumentException instead of returning null.
        if (m_date == null) {
            dateStr = null;
        } else {
            dateStr = new DcDate(m_date).getDateStr();
            if (dateStr == null) {
                throw new IllegalArgumentException("invalid String");
            }
        }

        return dateStr;
    }

    /**
     * オブジェクトのクラスタイプを取得します。
     * ImageItemオブジェクトでは、"object.item.imageItem"種別を意味する{@code int}値を返しま
     * す。
     * @see jp.co.prirolix.dlna.UPnPClassDef UPnPClassDef クラス
     */
    @Override
    public int getUpnpClassTypes() {

        Log.v(TAG, "getUpnpClassTypes()");
        // This must equal the type code ContentObjectFactory maps to ContentImageItem (case 5)
        // when rebuilding objects from a Parcel.
        return 5;
    }

    /**
     * 権利情報を追加します。
     * @param rights 追加する権利情報
     */
    public void addRights (String rights) {
        // Null is rejected before anything changes. Otherwise a dc:rights node is written when a
        // DIDL-Lite is held, and the value is appended to the list.
        if (rights == null) {
            throw new IllegalArgumentException();
        }
        if (m_didl != null) {
            setValue(m_didl, "dc:rights", rights, -1, DIDLLite.NameSpace_t.NS_DC);
        }
        m_rightsList.add(rights);
    }

    public void setRating(String rating) {
        // A direct call accepts null and stores it. Only the setValue(String, String, int) route
        // rejects null values.
        if (m_didl != null) {
            setValue(m_didl, "upnp:rating", rating, 0, DIDLLite.NameSpace_t.NS_UPNP);
        }
        m_rating = rating;
    }

    /**
     * Imageの日付情報を設定します。
     * 指定した日付情報は内部でISO8601形式に再フォーマットされます。
     * @param date Imageの日付情報
     */
    public void setDate(Calendar date) {

        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }

        // The date is checked for formattability only when a DIDL-Lite is held. Without one, any
        // non-null Calendar is stored unchecked.
        if (m_didl != null) {
            String dateStr = new DcDate(date).getDateStr();

            if (dateStr == null) {
                throw new IllegalArgumentException("date is invalid");
            }

            setValue(m_didl, "dc:date", dateStr, 0, DIDLLite.NameSpace_t.NS_DC);
        }

        m_date = date;
    }
    public void setDate(String date) {

        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }

        // The string is parsed first, so an unparsable value is rejected before m_didl or m_date
        // is touched. The caller's original text is written to dc:date, while the parsed Calendar
        // is what getDate returns.
        Calendar cal = new DcDate(date).getDate();
        if (cal == null) {
            throw new IllegalArgumentException("date is invalid");
        }

        if (m_didl != null) {
            setValue(m_didl, "dc:date", date, 0, DIDLLite.NameSpace_t.NS_DC);
        }

        m_date = cal;
    }

    /**
     * 指定パスが表すImageItemオブジェクトの値を更新します。
     * @param path 設定する要素のxmlパス
     * @param value 設定する値
     * @param index 配列番号
     * @see jp.co.prirolix.dlna.DIDLLite#setLocalValue(String, String, int) DIDLLite#setLocalValue(String, String, int)
     */
    @Override
    public void setValue(String path, String value, int index) {

        // Null values are refused up front, so the setters reached from here never receive null.
        // Image-specific paths are tried first, and anything they do not claim falls through to
        // ContentItem.
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        if (confirmImageItemMethod(path, value, index)) return;

        super.setValue(path, value, index);
    }

    private boolean confirmImageItemMethod(String path,
                                      String value,
                                      int index) {

        // Returns true when the path was handled here and false to let setValue pass it on.
        if (path == null || "".equals(path)) {
            throw new IllegalArgumentException("argument is invalid");
        }

        // ---- upnp要素
        if (path.startsWith("upnp:")) {

            // Any other upnp: path returns false at once, so ContentItem still handles paths such
            // as upnp:albumArtURI and upnp:publisher.
            if (path.equals("upnp:rating")) {
                if (index == 0) {
                    setRating(value);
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

        // ---- dc要素
        if (path.startsWith("dc:")) {

            if (path.equals("dc:rights")) {
                // getRights returns null for any index outside the list, including negative ones.
                // Such an index therefore appends instead of inserting at that position: with two
                // rights, index 5 adds the value as entry 2.
                if (getRights(index) == null) {
                    // ---- 配列最後尾を要求(見つからない場合) = ノード新規作成
                    addRights(value);
                    return true;
                } else {
                    // ---- ノードが存在した場合
                    setValue(m_didl, "dc:rights", value, index, DIDLLite.NameSpace_t.NS_DC);
                    // The DIDL-Lite node at index is rewritten first. Then the list entry is
                    // replaced in place, so list and document keep the same order.
                    m_rightsList.remove(index);
                    m_rightsList.add(index, value);
                    return true;
                }
            }

            if (path.equals("dc:date")) {
                // dc:date is treated as single-valued, so only index 0 is accepted.
                if (index == 0) {
                    setDate(value);
                    return true;
                } else {
                    throw new IllegalArgumentException("invalid index");
                }
            }
        }

        // ---- 妥当なpathが指定されなかった場合
        return false;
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

        // The write order must match the Parcel constructor: the base state first, then the rights
        // list.
        super.writeToParcel(dest, flags);
        dest.writeStringList(m_rightsList);
    }

    /**
     * パーセル化に関する実装コンストラクタです。
     */
    protected ContentImageItem(Parcel in) {

        super(in);
        Log.v(TAG, "ContentImageItem(Parcel) : start");

        // Reads the rights list from the position where writeToParcel wrote it, after all base
        // fields.
        m_rightsList = in.createStringArrayList();

        // ---- DIDL-Liteの各種情報を展開
        try {
            // Rating and date are not written to the Parcel. They are re-derived from m_didl after
            // super(in), and any exception from that step is ignored.
            parseDidlLiteInContentImageItem();
        } catch (Exception e) {}

        Log.v(TAG, "ContentImageItem(Parcel) : end");
    }

    /**
     * パーセル化に関する実装プロパティです。
     */
    public static final Parcelable.Creator<ContentImageItem> CREATOR
        = new Parcelable.Creator<ContentImageItem>() {

          public ContentImageItem createFromParcel(Parcel in) {
              // The factory reads the type code and picks the subclass. A Parcel written for
              // another ContentObject type makes this cast throw ClassCastException, and an
              // unknown code yields null.
              return (ContentImageItem) ContentObjectFactory.createFromParcel(in);
          }

          public ContentImageItem[] newArray(int size) {
              return new ContentImageItem[size];
          }
    };

    /**
     * Entry i holds the i-th dc:rights value, in the order it was read or added.
     */
    private List<String> m_rightsList;
    private String m_rating;
    private Calendar m_date;
}
