/*
 * Shared helpers for a local-socket RPC in which each frame is a 4-byte big-endian type, then,
 * unless the type is 0, a 4-byte length and that many bytes of a Java-serialized IPCContainer.
 * encode and decode convert a container to and from those body bytes, and read fills a whole
 * buffer or throws. The client and server subclasses build their framing on these methods and on
 * the packet type constants.
 */
package com.draratro.telepathy.system.android.ipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

class IPCBase
{
    /**
     * Frame type values sent as the first int of each frame: 0 ends the server loop and has no
     * body, 1 carries a request, and 2 carries a reply.
     */
    protected final int PACKET_END        = 0;
    protected final int PACKET_RPC        = 1;
    protected final int PACKET_RPC_REPRY  = 2;

    // メッセージ内容からIPCContainerクラスに変換
    public IPCContainer decode(byte[] data) throws StreamCorruptedException, IOException, ClassNotFoundException
    {
        ByteArrayInputStream buf           = new ByteArrayInputStream(data);
        ObjectInputStream    objectInputStream = new ObjectInputStream(buf);
        // The cast throws ClassCastException when the stream holds some other serialized type.
        IPCContainer ret       = (IPCContainer)objectInputStream.readObject();
        objectInputStream.close();
        return ret;
    } 

    // IPCContainerクラスをメッセージ内容に変換
    public byte[] encode(IPCContainer data) throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(stream);
        objectOutputStream.writeObject(data);
        return stream.toByteArray();
    } 

    // バッファが埋まるまで読み込む。途中でストリームが終端に達した場合はIOException
    public int read(InputStream stream,byte[] buf) throws IOException
    {
        int readCount = 0;
        do{
            // Each call asks only for the bytes still missing. For example, with a 4-byte buffer,
            // a first read of 3 bytes leads to a second read at offset 3 for 1 byte. A zero-length
            // buffer also throws, because read with a length of 0 returns 0.
            int tmpReadCount = stream.read(buf, readCount, buf.length - readCount);
            // A return of -1 (end of stream) or 0 both end the loop with an IOException, so a
            // short frame never comes back partly filled.
            if( tmpReadCount <= 0 ){
                throw new IOException();
            }
            readCount += tmpReadCount;
        }while(readCount < buf.length);
        return readCount;
    }
    
    /**
     * logi and loge do nothing at this level, so the messages logged by IPCServer are dropped
     * unless a subclass overrides them.
     */
    public void logi(String msg)
    {
    }
    
    public void loge(String msg)
    {
    }

}
