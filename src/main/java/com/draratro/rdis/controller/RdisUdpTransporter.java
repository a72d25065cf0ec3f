/*
 * Sends fixed 64-byte UDP packets holding a command, a one-byte wrapping sequence number and a
 * single int payload. Packets are built by createUdpPacket and written through writeUdpData, which
 * posts to a writer thread handler that must be set first; write IOExceptions go to the shared
 * error handler as reason 255.
 */
package com.draratro.rdis.controller;

import android.os.Handler;

import com.draratro.rdis.common.Dbg;
import com.draratro.rdis.common.UdpConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RdisUdpTransporter {
    
    private static final String logTag = RdisTcpTransporter.class.getSimpleName();

    //packet size of one UDP packet
    private final int UDP_PACKET_SIZE = 64;

    private int mSequenceNumber     = 0;
    private UdpConnection mConnection  = new UdpConnection();
    private RdisTcpTransporter.RdisTransportErrorHandler mHandler;
    private Handler mWriterThreadHandler;

    public RdisUdpTransporter(RdisTcpTransporter.RdisTransportErrorHandler errorHandler){
    	mHandler = errorHandler;
	}

    private void writeUdpDataMain(final byte[] sendData){
    	try {
			mConnection.write(sendData);
		} catch (IOException e) {
			if (mHandler != null) mHandler.onTransportError(255);
		}
    }
    
    public boolean connect(String host, int port){
        return mConnection.connect(host, port);
    }
    
    /**
     * Layout, big-endian: bytes 0-3 command, 4 sequence number, 5-7 zero, 8-11 payload, 12-63
     * zero; the returned buffer is left with position 12 rather than flipped.
     */
    public ByteBuffer createUdpPacket(int payload, int cmd) {
        
        // header + payload
        ByteBuffer ret = ByteBuffer.allocate( UDP_PACKET_SIZE );
        ret.order(ByteOrder.BIG_ENDIAN);
        //put command
        ret.putInt( cmd );
        //put serial number
        ret.put( (byte)(mSequenceNumber & 0xFF));
        //put reserved
        ret.put( (byte)0x00 );
        ret.put( (byte)0x00 );
        ret.put( (byte)0x00 );
        
        // UDP payload (int)
        ret.putInt(payload);
        
        //increment sequence number..
        mSequenceNumber++;
        // The counter cycles 0-255, resetting to 0 after 255 to match the single byte written.
        if( mSequenceNumber >= 0x100){
            mSequenceNumber = 0;
        }
        return ret;
    }
    
    public void disconnect(){
        mConnection.disconnect();
    }
    
    public void setWriterHandler(Handler writerThreadHandler){
    	mWriterThreadHandler = writerThreadHandler;
    }
    
    public void writeUdpData(final byte[] sendData){
    	if(mWriterThreadHandler==null){
			Dbg.i(logTag, "writerThreadHandler is null ::writeUdpData()");
			return;
		}
    	mWriterThreadHandler.post(new Runnable(){
			@Override
			public void run() {
				writeUdpDataMain(sendData);
			}
    	});
    }
}
