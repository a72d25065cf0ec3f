package com.draratro.txp.data.program;

import com.draratro.txp.data.EpgResponse;

import java.util.List;

/**
 * Callback receiving a fetch's response status together with its program list.
 */
public interface OnProgramListListener {

    void onFetched(EpgResponse epgResponse, List<EpgProgram> programs);
}
