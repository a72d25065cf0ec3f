/*
 * Frames protocol messages over TCP: each packet is a 16-byte big-endian header (sync word EF 00
 * 00 00, command, payload length, four zero reserved bytes) followed by the payload. Outgoing
 * writes are posted to a writer thread handler, which must be set through setWriterHandler
 * beforehand or the write is dropped with a log line. Incoming packets are read synchronously by
 * readRdisData, which returns null when a read yields null, the sync word mismatches or the length
 * is out of range.
 */
package com.draratro.rdis.controller;

import android.os.Handler;

import com.draratro.rdis.common.Dbg;
import com.draratro.rdis.common.TcpConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RdisTcpTransporter {
    
    private static final String logTag      		= RdisTcpTransporter.class.getSimpleName();
    private final int TCP_SYNC_BYTE         		= 0xEF000000;
    private final int TCP_HEADER_SIZE       		= 16; // TCP header size
    private final int MAX_TCP_PACKET_SIZE   		= 1048576; // max byte size of TCP packet
    /**
     * Largest payload in either direction: 1048576 - 16 = 1048560 bytes, keeping header plus
     * payload within 1048576.
     */
    private final int MAX_TCP_PAYLOAD_SIZE  		= MAX_TCP_PACKET_SIZE - 16; //max byte size of TCP payload.
    
    private TcpConnection mConnection               = new TcpConnection();
    private Handler mWriterThreadHandler;
    private RdisTransportErrorHandler mHandler;

    public RdisTcpTransporter(RdisTransportErrorHandler errorHandler){
    	mHandler = errorHandler;
	}

    private void writeTcpDataMain(int cmd, byte[] payload) {
    	// header
    	int payloadSize = (payload != null) ? payload.length : 0;
    	byte[] header = makeTcpHeader(cmd, payloadSize);
    	
    	// payload is too big ??
    	if(payloadSize > this.MAX_TCP_PAYLOAD_SIZE){
    		Dbg.e(logTag, String.format("payload is too big! %d, cmd:0x%08x", payloadSize, cmd));
    		return;
    	}
    	
    	try {
    		// write header and payload
			mConnection.write(header);
			// With a null or empty payload only the header goes out, its length field 0.
			if(payload != null && payload.length > 0){
				mConnection.write(payload);
			}
		} catch (IOException e) {
			// Any write failure is reported as reason 255 and not retried.
			if (mHandler != null) mHandler.onTransportError(255);
		}
    }
    
    public boolean connect(String host, int port){
        return mConnection.connect(host, port);
    }
    
    public void disconnect(){
        mConnection.disconnect();
    }

    public byte[] makeTcpHeader(int cmd, int payloadSize){
        // TCP header
        byte[] header = new byte[16];
        
        // [0-3] TCP sync bytes
        final byte Sync[] = {(byte)0xEF, (byte)0x00, (byte)0x00, (byte)0x00};
        System.arraycopy(Sync, 0, header, 0, 4);
        
        // [4-7] command
        header[4] = (byte)((cmd       & ~0x00FFFFFF) >> 24);
        // Bytes 4-7 carry cmd big-endian, so 0x810542 becomes 00 81 05 42; the byte cast keeps
        // only the low eight bits of each shift.
        header[5] = (byte)((cmd       &  0x00FF0000) >> 16);
        header[6] = (byte)((cmd       &  0x0000FF00) >> 8);
        header[7] = (byte)(cmd        &  0x000000FF);
        
        // [8-11] payload length
        header[8] = (byte)((payloadSize       & ~0x00FFFFFF) >> 24);
        // Same split for the length: 300 bytes gives 00 00 01 2C.
        header[9] = (byte)((payloadSize       &  0x00FF0000) >> 16);
        header[10] = (byte)((payloadSize      &  0x0000FF00) >> 8);
        header[11] = (byte)(payloadSize       &  0x000000FF);
        
        //[12-15] reserved
        
        return header;
    }
    
    /**
     * Blocks on two reads, the 16-byte header then exactly payloadLength bytes; an IOException
     * from reading propagates to the caller.
     */
    public RdisTcpReceiveData readRdisData() throws IOException {
        // read TCP header
        byte[] buffer = mConnection.read(16);
        
        if (buffer == null) {
            Dbg.e(logTag, "RECV DATA ERROR !!!" + "   header is empty!");
            return null;
        }
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        
        // Reads sync word, command and length as big-endian ints; the four reserved bytes are
        // skipped.
        int Byte = byteBuffer.getInt();
        int payloadCommand = ( byteBuffer.getInt() );
        int payloadLength = byteBuffer.getInt();
        Dbg.i(logTag, "RECV FROM BTV!  cmd=" + Integer.toHexString(payloadCommand));
        
        // invalid data ?
        if (Byte != this.TCP_SYNC_BYTE) {
            Dbg.e(logTag, "RECV DATA ERROR !!!" + "   "+Integer.toHexString(Byte));
            return null;
        }
        
        // payload length out of range ?
        if (payloadLength < 0 || payloadLength > this.MAX_TCP_PAYLOAD_SIZE) {
            // A negative or over-limit length rejects the packet before the payload is read.
            Dbg.e(logTag, "RECV DATA ERROR !!!" + "   invalid payload length: " + payloadLength);
            return null;
        }
        
        //read payload
        buffer = mConnection.read ( payloadLength );
        
        if (buffer == null) {
            Dbg.e(logTag, "RECV DATA ERROR !!!" + "   payload is empty!");
            return null;
        }
        
        
        return new RdisTcpReceiveData(payloadCommand, payloadLength, buffer);
    }
    
    public class RdisTcpReceiveData {
        private final int payloadCommand;
        private final int payloadLength;
        private final byte[] payload;

        public RdisTcpReceiveData(int payloadCommand, int payloadLength, byte[] payload) {
            this.payloadCommand = payloadCommand;
            this.payloadLength = payloadLength;
            this.payload = payload;
        }

        public byte[] getPayLoad(){
            return payload;
        }
        
        public int getPayloadCommand() {
            return payloadCommand;
        }
        
        public int getPayloadLength() {
            return payloadLength;
        }
    }
    
    public void setWriterHandler(Handler writerThreadHandler){
    	mWriterThreadHandler = writerThreadHandler;
    }
    
    /**
     * Only queues the write, so it returns before anything is sent and errors surface only through
     * the error handler; the payload array is captured, not copied.
     */
    public void writeTcpData(final int cmd, final byte[] payload){
		if(mWriterThreadHandler==null){
			Dbg.i(logTag, "cmd:"+String.format("0x%08x", cmd) +"writerThreadHandler is null ::writeTcpData()");
			return;
		}
    	mWriterThreadHandler.post(new Runnable(){
			@Override
			public void run() {
				writeTcpDataMain(cmd, payload);
			}
    		
    	});
    }
    
    /**
     * Both transporters report write IOExceptions here with reason 255.
     */
    public interface RdisTransportErrorHandler {
    	public void onTransportError(int reason);
    }
}
