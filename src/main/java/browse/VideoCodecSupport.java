/*
 * Decides whether a recording's HD resource can be played or transcoded on this device. Both
 * checks need the TV feature plus their own metadata condition. They then accept AVC and
 * MPEG2_AND_AVC directly, and plain MPEG2 only if an MPEG-2 decoder exists, which is probed once
 * and cached.
 */
package browse;

import android.content.Context;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.Objects;

public class VideoCodecSupport {
	public static final String TAG = "f";
	
	/**
	 * Null until the first isMpeg2Supported call stores the decoder probe result.
	 */
	public static Boolean mpeg2Supported;
	
	public static boolean isPlayable(Context context, BrowseMetadataInfo metadata) {
	    boolean playable = false;
	    
	    if(AndroidCompatUtil.isTvFeatureAvailable(context) && metadata.hasKnownResolution()) {
	        Objects.toString(metadata.getHdResourceInfo());
            // A value with no case here leaves playable false.
            switch(metadata.getHdResourceInfo()) {
                case MPEG2_AND_AVC:
                    playable = true;
                    break;
                case MPEG2:
                    if (VideoCodecSupport.isMpeg2Supported()) {
                        playable = true;
                    }
                    break;
                case AVC:
                    playable = true;
                    break;
            }
        }
	    
	    return playable;
	}

	public static boolean isTranscodable(Context context, BrowseMetadataInfo metadata) {
		boolean transcodable = false;
		
		if (AndroidCompatUtil.isTvFeatureAvailable(context) && metadata.hasPrimaryStream()) {
		    Objects.toString(metadata.getHdResourceInfo());
		    
			switch (metadata.getHdResourceInfo()) {
				case MPEG2_AND_AVC:
					transcodable = true;
					break;
				case MPEG2:
					if (VideoCodecSupport.isMpeg2Supported()) {
						transcodable = true;
					}
					break;
				case AVC:
					transcodable = true;
					break;
			}
		}
		
		return transcodable;
	}
	
	/**
	 * Synchronized so concurrent first calls probe the decoder only once; later calls return the
	 * cached answer.
	 */
	public static synchronized boolean isMpeg2Supported() {
		if(VideoCodecSupport.mpeg2Supported != null)
			return VideoCodecSupport.mpeg2Supported;
		
		VideoCodecSupport.mpeg2Supported = AndroidCompatUtil.hasDecoderForType("video/mpeg2");
		return VideoCodecSupport.mpeg2Supported;
	}
}
