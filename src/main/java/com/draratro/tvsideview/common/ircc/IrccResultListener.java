/*
 * Callback that is handed an IrccResult through onResult.
 */
package com.draratro.tvsideview.common.ircc;

public interface IrccResultListener {

    void onResult(IrccResult params);

}
