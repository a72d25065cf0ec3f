/*
 * Client side of a one-shot RPC over an Android local socket. callRpc opens a new connection to
 * the path given at construction, retrying if needed, then sends one type-1 frame, reads one
 * type-2 frame and closes everything. Because the server handles one frame per accepted
 * connection, each call needs its own connection.
 */
package com.draratro.telepathy.system.android.ipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

//********************************/
// RPCのクライアントモジュール
//********************************/
class IPCClient extends IPCBase
{
    private String path_;

    // コンストラクタ
    public IPCClient(String path)
    {
        path_ = path;
    }

    // サーバと接続
    private LocalSocket connect(String path)
    {
        // connect never throws. On any failure it closes the half-made socket and returns null,
        // which callRpc treats as a signal to retry.
        LocalSocket socket = new LocalSocket();
        LocalSocketAddress localSockectAddress = new LocalSocketAddress(path);
        try
        {
            socket.connect(localSockectAddress);
        }
        catch (Exception e)
        {
            try
            {
                socket.close();
            }
            catch (IOException e1)
            {
            }
            socket = null;
        }
        return socket;
    }

    // サーバからメッセージを読み出す
    private IPCContainer receive(InputStream stream) throws IOException, ClassNotFoundException
    {
        byte[] lenData = new byte[4];
        read(stream, lenData);
        // The reply frame must have type 2. Any other value, including the end type 0, is rejected
        // before the length is read.
        if( 2 != ByteBuffer.wrap(lenData).getInt() ){
            throw new IOException();
        }
        lenData = new byte[4];
        read(stream, lenData);
        // The length is used as sent. A negative value makes the array allocation throw, and 0
        // makes read throw IOException.
        int len = ByteBuffer.wrap(lenData).getInt();
        byte[] msgData = new byte[len];
        read(stream, msgData);
        return decode(msgData);
    }

    // サーバへメッセージの送信
    private void send(OutputStream stream, IPCContainer data) throws IOException
    {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(PACKET_RPC);
        stream.write(buf.array());
        // The 4-byte buffer is reused for the length. Without the rewind, the second putInt would
        // overflow it and throw BufferOverflowException.
        buf.rewind();
        byte[] msg = encode(data);
        buf.putInt(msg.length);
        stream.write(buf.array());
        stream.write(msg);
        stream.flush();
    }

    //***** クライアント・サーバ トランザクション
    // 引数  :data　　　サーバに送信するメッセージ
    // 返値　:IPCContainer　サーバから返されるメッセージ
    public IPCContainer callRpc(IPCContainer data) throws IOException, ClassNotFoundException
    {
        //サーバとの接続（最大40回、100ms間隔でリトライ）
        LocalSocket socket = null;
        // Up to 40 attempts with a 100 ms sleep after each failure, so the call waits roughly 4
        // seconds at most before giving up. An interrupt during the sleep is swallowed and
        // retrying continues.
        for (int i = 0; i < 40; i++)
        {
            socket = connect(path_);
            if (socket != null)
            {
                break;
            }
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e){}
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        IPCContainer outData;
        try
        {
            if (socket == null)
            {
                // This throw sits inside the try so that the finally block still runs. There the
                // close calls on null references throw exceptions, which are caught and ignored.
                throw new IOException();
            }
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            send(outputStream, data);
            outData = receive(inputStream);
        }
        finally
        {
            //ファイナライズはサーバからメッセージを受け取った時点で行う
            try
            {
                // Each close has its own catch, so a failure in one, or a NullPointerException
                // when an earlier step never ran, does not skip the others.
                inputStream.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                outputStream.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                socket.close();
            }
            catch (Exception e)
            {
            }
        }
        // outData is reached only when send and receive both succeeded. Any failure leaves the
        // method through the exception instead.
        return outData;
    }		
}
