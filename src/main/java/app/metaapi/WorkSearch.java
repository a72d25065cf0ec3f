/*
 * Runs a work search by handing the string unchanged to JsonFetcher as the full URL, returning
 * null on failure.
 */
package app.metaapi;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.video.Work;

public class WorkSearch {
    public static final String TAG = "X0.a";

    public ResultArray<Work> search(String x) {
        return new JsonFetcher().fetch(x);
    }
}
