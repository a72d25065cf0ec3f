/*
 * Loads a binary dictionary file into a list of key/value string pairs that subclasses use in
 * process. The file starts with four big-endian ints, read as type, version, body position and
 * body size. Reading then skips to the body and reads items until getItem returns null. Each item
 * has a four-byte header giving its size, and its bytes are decoded by DictionaryItemConverter
 * using the type and version. The decoded bytes hold a length-prefixed UTF-8 key and value.
 * Subclasses call initialize before process, check mDictionaryType themselves, and call finalize
 * to drop the items.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

import android.util.Log;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.tvcv.dictool.DictionaryItemConverter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class SimpleSpotSentenceAnalyzerDictionaryReaderBase
{
    private static final String LOG_TAG = SimpleSpotSentenceAnalyzerDictionaryReaderBase.class.getSimpleName();
    /**
     * These are the expected values of the header's type field; each subclass compares
     * mDictionaryType against its own.
     */
    protected static final int DICTIONARY_TYPE_DISPLACEMENT = 0x00000001;
    protected static final int DICTIONARY_TYPE_SCORE = 0x00000002;
    protected static final int DICTIONARY_TYPE_TENSE = 0x00000003;
    protected static final int DICTIONARY_TYPE_ACTION = 0x00000004;
    protected static final int DICTIONARY_TYPE_GENRE = 0x00000005;
    private String mFilePath = null;

    /**
     * This is a non-static inner class, so each item keeps a reference to the reader that built
     * it.
     */
    public class DictionaryItem
    {
        public String mKey = null;
        public String mValue = null;
    }

    private DictionaryItemConverter mDictionaryItemConverter = null;
    /**
     * The header fields stay -1 until initialize reads them.
     */
    protected int mDictionaryType = -1;
    private int mDictionaryVersion = -1;
    private int mBodyPosition = -1;
    private int mBodySize = -1;
    protected List< DictionaryItem > mDictionaryItemList = null;

    public SimpleSpotSentenceAnalyzerDictionaryReaderBase( String filePath )
    {
        mFilePath = filePath;

        mDictionaryItemConverter = new DictionaryItemConverter();
        mDictionaryItemList = new ArrayList< DictionaryItem >();
    }

    public boolean initialize()
    {
        // Stays false on a missing file or a bad header, and becomes true once the item loop ends.
        boolean result = false;
        InputStream is = openStream();
        if( is != null )
        {
            mDictionaryType = getInt( is );
            mDictionaryVersion = getInt( is );
            mBodyPosition = getInt( is );
            mBodySize = getInt( is );

            // getInt returns -1 both on an I/O error and when all four of its bytes lie past the
            // end of file.
            if( mDictionaryType != -1 && mDictionaryVersion != -1 && mBodyPosition != -1 && mBodySize != -1 )
            {
                // The four header ints have already used 16 bytes, so a body position of 32 skips
                // 16 more.
                if( skip( is, mBodyPosition - 16 ) )
                {
                    while( true )
                    {
                        // A null here ends the loop and counts as success. It comes from end of
                        // file, a header without the 0x5 marker, a zero size or a short read.
                        byte[] byteData = getItem( is );
                        if( byteData != null )
                        {
                            // The converted output is given the same length as the input.
                            byte[] cnvData = new byte[byteData.length];
                            // Items that the converter rejects are dropped without a log entry.
                            if( mDictionaryItemConverter.convert( byteData, cnvData, mDictionaryType, mDictionaryVersion ) )
                            {
                                DictionaryItem item = getDictionaryItem( cnvData );
                                if( item == null )
                                {
                                    Log.e( LOG_TAG, "Dictionary item data error..." );
                                }
                                else
                                {
                                    mDictionaryItemList.add( item );
                                }
                            }
                        }
                        else
                        {
                            result = true;
                            break;
                        }
                    }
                }
                else
                {
                    Log.e( LOG_TAG, "dictionary data error!" );
                }
            }
            else
            {
                Log.e( LOG_TAG, "dictionary error!" );
            }
            closeStream( is );
        }
        return result;
    }

    /**
     * Blanks each item's strings before clearing the list. Because it overrides Object.finalize,
     * the garbage collector may also call it.
     */
    public void finalize()
    {
        if( mDictionaryItemList != null )
        {
            for( DictionaryItem item : mDictionaryItemList )
            {
                item.mKey = null;
                item.mValue = null;
            }
            mDictionaryItemList.clear();
        }
    }

    public abstract void process( SimpleSpotSentenceAnalysisResult sentenceAnalysisResult );

    /**
     * Returns null when the file is missing, which makes initialize return false.
     */
    private InputStream openStream()
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream( mFilePath );
        }
        catch( FileNotFoundException e )
        {
            Log.e( LOG_TAG, "input sream error (e)." );
        }
        return is;
    }

    private boolean closeStream( InputStream is )
    {
        boolean result = false;
        try
        {
            is.close();
            result = true;
        }
        catch( IOException e )
        {
            Log.e( LOG_TAG, "input sream error (e)." );
        }
        return result;
    }

    /**
     * Parses one byte of key length (0 to 255), the key bytes, one byte of value length and the
     * value bytes, decoding both as UTF-8. For example, {3,'a','b','c',1,'x'} gives key "abc" and
     * value "x". Returns null for empty data or when the data ends before either field is
     * complete; trailing bytes are ignored.
     */
    private DictionaryItem getDictionaryItem( byte[] data )
    {
        int size = data.length;
        DictionaryItem item = null;
        int index = 0;
        if( 0 < size )
        {
            int keySize = data[index] & 0xFF;
            byte[] key_byte = new byte[keySize];
            index++;
            for( int i = 0; i < keySize; i++ )
            {
                if( index < size )
                {
                    key_byte[i] = data[index];
                    index++;
                }
                else
                {
                    return item;
                }
            }
            String key = null;
            try
            {
                key = new String( key_byte, "UTF-8" );
                if( index < size )
                {
                    int valueSize = data[index] & 0xFF;
                    byte[] value_byte = new byte[valueSize];
                    index++;
                    for( int i = 0; i < valueSize; i++ )
                    {
                        if( index < size )
                        {
                            value_byte[i] = data[index];
                            index++;
                        }
                        else
                        {
                            return item;
                        }
                    }
                    String value = null;
                    value = new String( value_byte, "UTF-8" );
                    item = new DictionaryItem();
                    item.mKey = key;
                    item.mValue = value;
                }
                else
                {
                    return item;
                }
            }
            catch( UnsupportedEncodingException e1 )
            {
                Log.e( LOG_TAG, "input sream error (e)." );
            }
        }
        return item;
    }

    /**
     * Returns null for a size of zero or less, or when a single read returns fewer bytes than
     * requested.
     */
    private byte[] getItem( InputStream is )
    {
        int size = getItemSize( is );
        if( size > 0 )
        {
            byte[] data = new byte[size];
            try
            {
                if( is.read( data, 0, size ) == size )
                {
                    return data;
                }
            }
            catch( IOException e )
            {
                Log.e( LOG_TAG, "input sream error (e)." );
            }
        }
        return null;
    }

    // An item header has 0x5 in its top nibble and the item size in bits 16-25.
    private int getItemSize( InputStream is )
    {
        int header = getInt( is );
        if( header != -1 )
        {
            if( ( header & 0xF0000000 ) == 0x50000000 )
            {
                // For example, header 0x50120000 gives 0x12, which is 18 bytes, while 0x40120000
                // gives -1. The mask limits sizes to the range 0 to 1023.
                return ( ( header & 0x03FF0000 ) >> 16 );
            }
        }
        return -1;
    }

    /**
     * Reads four bytes big-endian. read returns -1 at end of file and -1 & 0xFF is 0xFF, so four
     * reads at end of file give 0xFFFFFFFF, which is -1.
     */
    private int getInt( InputStream is )
    {
        int result = -1;
        try
        {
            int i1 = is.read();
            int i2 = is.read();
            int i3 = is.read();
            int i4 = is.read();
            result = ( ( i1 & 0xFF ) << 24 ) | ( ( i2 & 0xFF ) << 16 ) | ( ( i3 & 0xFF ) << 8 ) | ( i4 & 0xFF );
        }
        catch( IOException e )
        {
            Log.e( LOG_TAG, "input sream error (e)." );
        }
        return result;
    }

    /**
     * Reads and discards one byte at a time. A size of zero or less skips nothing and still
     * returns true, and reads past the end of file do not make it return false.
     */
    private boolean skip( InputStream is, int size )
    {
        boolean result = false;
        try
        {
            for( int i = 0; i < size; i++ )
            {
                is.read();
            }
            result = true;
        }
        catch( IOException e )
        {
            Log.e( LOG_TAG, "input sream error (e)." );
        }
        return result;
    }
}
