/*
 * Wraps one migration call, made through the inherited accessor, that returns a string-to-string
 * map of program IDs for the programKey given at construction.
 */
package migration;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

import java.util.Map;

public class ProgramIdsApi extends DradaTecApi<Map<String, String>> {

    /**
     * Final, so every request from one instance uses the same key.
     */
    final private String programKey;

    public ProgramIdsApi(String programKey) {
        this.programKey = programKey;
    }

    @Override
    public Map<String, String> doRequest() {
        return getAccessor().getMigration().getProgramIdList(programKey);
    }

}
