/*
 * Collects the source-side settings for one download. At construction it takes the content item
 * and which of its resources to fetch (index and type). After that it holds the URI, MIME type,
 * time and byte seek values, content size, DTCP host and port, remote-access flag, source ports,
 * socket type, parental lock and chapter list. DownloadProcessor passes the object to native_setup
 * and reads its chapter list from it. Everything except the three final fields keeps its default
 * until its setter is called.
 */
package jp.co.prirolix.dlna.dn;

import android.net.Uri;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.media.ChapterList;
import jp.co.prirolix.net.SocketType;

public class DownloadReadInfo
{
    /**
     * Values for m_resType. The constructor stores whatever it is given without checking it.
     */
    public static final int RES_TYPE_RES = 0;
    public static final int RES_TYPE_ALBUMART = 1;
    public static final int RES_TYPE_ICON = 2;
    
    /**
     * Tri-state int values; the seek fields and the remote-access flag start at UNKNOWN. These
     * statics are not final, so they can be reassigned. Each instance copies their value at the
     * moment it is created.
     */
    public static int UNKNOWN = -1;
    public static int TRUE = 1;
    public static int FALSE = 0;
    
    private Uri m_uri = null;
    private String m_mimeType = null;
    private int m_tms = UNKNOWN;
    private int m_tmi = UNKNOWN;
    private int m_tmb = UNKNOWN;
    private int m_byteSeek = UNKNOWN;
    private int m_cleartextByteSeek = UNKNOWN;
    /**
     * -1 marks size and DTCP port as not set, while both source ports start at 0.
     */
    private long m_contentsize = -1;
    private String m_dtcp1host = null;
    private int m_dtcp1port = -1;
    private int m_remoteAccess = UNKNOWN;
    private int m_srcPort = 0;
    private int m_akeSrcPort = 0;
    /**
     * A plain stream socket unless setSocketType chooses another.
     */
    private SocketType m_socketType = SocketType.SOCKET_TYPE_STREAM;
    private boolean m_parentalLock = false;
    private ChapterList m_chapterList = null;
    /**
     * Not null-checked; the item is stored as given and returned by getContentItem.
     */
    private final ContentItem m_item;
    private final int m_resIndex;
    private final int m_resType;
    
    public DownloadReadInfo(ContentItem item, int resIndex, int resType)
    {
        m_item = item;
        m_resIndex = resIndex;
        m_resType = resType;
    }
    
    public void setUri(Uri uri)
    {
        m_uri = uri;
    }
    
    public void setMimeType(String mimeType)
    {
        m_mimeType = mimeType;
    }
    
    /**
     * Writes the same field that getByteSeek reads, separate from the cleartext byte seek set by
     * setClearTextByteSeek.
     */
    public void setOpParamBval(int byteSeek)
    {
        m_byteSeek = byteSeek;
    }
    
    public void setParamTmS(int tms)
    {
        m_tms = tms;
    }
    
    public void setParamTmI(int tmi)
    {
        m_tmi = tmi;
    }
    
    public void setParamTmB(int tmb)
    {
        m_tmb = tmb;
    }

    public void setClearTextByteSeek(int byteSeek)
    {
        m_cleartextByteSeek = byteSeek;
    }
    
    public void setContentSize(long contentsize)
    {
        m_contentsize = contentsize;
    }
    
    public void setDtcp1Host(String host)
    {
        m_dtcp1host = host;
    }
    
    public void setDtcp1Port(int port)
    {
        m_dtcp1port = port;
    }
    
    public void setRemoteAccess(int isRemote)
    {
        m_remoteAccess = isRemote;
    }
    
    public void setSocketType(SocketType socketType)
    {
        m_socketType = socketType;
    }
    
    public void setParentalLock(boolean parentalLock) 
    { 
        m_parentalLock = parentalLock; 
    }
    
    public void setChapterList(ChapterList chapterList)
    {
        m_chapterList = chapterList;
    }
    
    public Uri getUri()
    {
        return m_uri;
    }
    
    public String getMimeType()
    {
        return m_mimeType;
    }
    
    public int getTmS()
    {
        return m_tms;
    }
    
    public int getTmI()
    {
        return m_tmi;
    }

    public int getTmB()
    {
        return m_tmb;
    }
    
    public int getByteSeek()
    {
        return m_byteSeek;
    }

    public int getCleartextByteSeek()
    {
        return m_cleartextByteSeek;
    }
    
    public long getContentSize()
    {
        return m_contentsize;
    }
    
    public String getDtcp1host()
    {
        return m_dtcp1host;
    }
    
    public int getDtcp1port()
    {
        return m_dtcp1port;
    }

    public int getResType() {
        return m_resType;
    }

    public int getResIndex() {
        return m_resIndex;
    }
    
    public int getRemoteAccess()
    {
        return m_remoteAccess;
    }
    
    public void setSrcPort(int srcPort)
    {
        m_srcPort = srcPort;
    }

    public int getSrcPort()
    {
        return m_srcPort;
    }
    
    public void setAkeSrcPort(int srcPort)
    {
        m_akeSrcPort = srcPort;
    }

    public int getAkeSrcPort()
    {
        return m_akeSrcPort;
    }
    
    public SocketType getSocketType()
    {
        return m_socketType;
    }
    
    /**
     * Maps the socket type to an int: SOCKET_TYPE_STREAM gives 0, SOCKET_TYPE_UDT_STREAM gives 1,
     * any other constant gives -1. If setSocketType was given null, the switch throws
     * NullPointerException.
     */
    public int getSocketTypeInt()
    {
        int socket = -1; 
        switch(m_socketType)
        {
        case SOCKET_TYPE_STREAM:
            socket = 0;
            break;
            
        case SOCKET_TYPE_UDT_STREAM:
            socket = 1;
            break;
            
        default:
            // 不明な場合は -1 を返す
            break;
        }
        return socket;
    }
    
    public boolean getParentalLock()           
    { 
            return m_parentalLock; 
    } 
    
    public ContentItem getContentItem()
    {
        return m_item;
    }
    
    public ChapterList getChapterList()
    {
        return m_chapterList;
    }
}
