/*
 * Base callback that hands a streaming attempt's StreamingResult to the listener.
 */
package browse;

import com.draratro.tvsideview.common.player.StreamingResult;

public interface StreamingListener {
    void onStreamingResult(StreamingResult streamingResult);
}
