/*
 * Fetches works by passing the given string unchanged to JsonFetcher as the complete request URL.
 */
package app.metaapi;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.video.Work;

public class WorkLookup {
    public static final String TAG = "X0.b";

    public ResultArray<Work> search(String x) {
        return new JsonFetcher().fetch(x);
    }
}
