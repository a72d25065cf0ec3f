/*
 * Holds one event's type, data path, MIME type and removable value; each field is final and is set
 * once in the constructor.
 */
package jp.co.prirolix.media.pms.s0005;

class ProtectedMediaScannerService$EventExtra
{

    public final String mEvtType;
    public final String mData;
    public final String mMimeType;
    public final int mRemovable;

    public ProtectedMediaScannerService$EventExtra(String type_p, String data_p, String mime_type_p, int removable_p)
    {
        mEvtType = type_p;
        mData = data_p;
        mMimeType = mime_type_p;
        mRemovable = removable_p;
    }
}
