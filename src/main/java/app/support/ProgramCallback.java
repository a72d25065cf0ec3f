/*
 * Receives the outcome of an EPG program fetch, on the thread chosen by the caller: the program
 * list on success, or the response with its failure code.
 */
package app.support;

import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.epg.AribProgram;

import java.util.List;

public interface ProgramCallback {
    void onSuccess(List<AribProgram> result);
    void onError(EpgResponse response);
}
