/*
 * Server side of the local-socket RPC, run on its own thread through run. It binds the path, then
 * accepts connections one at a time and handles exactly one frame per connection in readPacket. A
 * request is decoded, passed to the subclass's onRPC, and the result is written back as a type-2
 * frame. A type-0 frame, sent by stop through a throwaway client connection, ends the loop, and
 * the server socket is then closed and cleared.
 */
package com.draratro.telepathy.system.android.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

//********************************/
// RPCのサーバモジュール
//********************************/
abstract class IPCServer extends IPCBase implements Runnable
{
    private String path_;
    /**
     * Set only inside run and reset to null when run exits, so it is non-null only while the
     * server is listening.
     */
    private LocalServerSocket localServerSocket_ = null;

    //***** コンストラクタ
    // 引数　:path　       LOCALSOCKETの待ち受けパス
    public IPCServer(String path)
    {
        path_ = path;
    }

    //***** プロセッサ 
    // 引数　:IPCContainer  クライアントから送信されたIPCContainer
    // 返値　:IPCContainer  クライアントに返送するIPCContainer
    public abstract IPCContainer onRPC(IPCContainer      data);

    //***** メッセージのリード 
    // 引数   socket     接続クライアント側のソケット
    // 返値　:int  クライアントから受け取ったパケット種別
    private int readPacket(LocalSocket socket) throws IOException, ClassNotFoundException
    {
        InputStream  inputStream  = null;
        OutputStream outputStream = null;
        try
        {
            inputStream  = socket.getInputStream();
            outputStream = socket.getOutputStream();
            // Every type other than 0 is handled as a request, including 2.
            int packetType = 0;
            {
                byte[] buf = new byte[4];
                read(inputStream, buf);
                packetType = ByteBuffer.wrap(buf).getInt();
                // An end frame has no length or body, so the method returns before reading further
                // or writing a reply.
                if (PACKET_END == packetType)
                {
                    return packetType;
                }
            }
            {
                byte[] buf = new byte[4];
                read(inputStream, buf);
                int length = ByteBuffer.wrap(buf).getInt();
                buf = new byte[length];
                read(inputStream, buf);
                // onRPC runs on the accepting thread. While it works, no other connection is
                // accepted, which serializes all RPCs.
                IPCContainer ret_param = onRPC(decode(buf));
                byte[] ret_data = encode(ret_param);
                ByteBuffer returnBuf = ByteBuffer.allocate(4);
                returnBuf.putInt(PACKET_RPC_REPRY);
                outputStream.write(returnBuf.array());
                // The reply framing mirrors IPCClient.send: type 2, then the length, reusing the
                // 4-byte buffer after a rewind.
                returnBuf.rewind();
                returnBuf.putInt(ret_data.length);
                outputStream.write(returnBuf.array());
                outputStream.write(ret_data);
                outputStream.flush();
            }
            return packetType;
        }
        finally
        {
            try
            {
                // Only the streams are closed here. run closes the socket itself after readPacket
                // returns or throws.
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
        }
    }

    //***** スレッド処理 
    public void run()
    {
        LocalSocket socket = null;
        try
        {
            try
            {
                // If the path cannot be bound, for example when it is already in use, run logs and
                // returns. The outer finally then finds nothing to close.
                localServerSocket_ = new LocalServerSocket(path_);
            }
            catch (IOException e)
            {
                loge("IPCServer run total IOException END");
                return;
            }

            while(true)
            {
                try
                {
                    // accept blocks until a client connects. That is why stop has to connect to
                    // end the loop.
                    socket = localServerSocket_.accept();
                    // Only an end frame leaves the loop. An IOException or ClassNotFoundException
                    // from one connection is logged, and the next connection is accepted.
                    if (PACKET_END == readPacket(socket))
                    {
                        break;
                    }
                }
                catch (ClassNotFoundException e)
                {
                    loge("IPCServer run loop ClassNotFoundException ");
                }
                catch (IOException e)
                {
                    loge("IPCServer run loop IOException ");
                }
                finally
                {
                    if (socket != null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (IOException e)
                        {
                        }
                        // Reset so that, if the next accept throws, the finally block does not
                        // close an already-closed socket again.
                        socket = null;
                    }
                }
            }
        }
        finally
        {
            logi("IPCServer run total finally END");
            if (localServerSocket_!= null)
            {
                try
                {
                    localServerSocket_.close();
                }
                catch (IOException e)
                {
                }
                localServerSocket_ = null;
            }
        }
    }

    /**
     * Ends a running server by connecting as a client and writing a lone 0 int, which readPacket
     * returns as the end type. All failures are ignored, so when nothing is listening the call
     * does nothing. It returns once the write is flushed, not when run has finished.
     */
    public void stop()
    {
        //無限ループ脱出用にダミーのクライアントを作成する
        LocalSocket socket = new LocalSocket();
        LocalSocketAddress localSockectAddress = new LocalSocketAddress(path_);
        OutputStream outputStream = null;
        try
        {
            socket.connect(localSockectAddress);
            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.putInt(PACKET_END);
            outputStream = socket.getOutputStream();
            outputStream.write(buf.array());
            outputStream.flush();
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                }
                outputStream = null;
            }

            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
            socket = null;
        }
    }
}
