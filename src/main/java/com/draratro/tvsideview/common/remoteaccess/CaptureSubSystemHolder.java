/*
 * Abstract base that holds one CaptureSubSystem, fixed at construction, reachable both as a public
 * final field and through a getter.
 */
package com.draratro.tvsideview.common.remoteaccess;

public abstract class CaptureSubSystemHolder {
    public final CaptureSubSystem captureSubSystem;

    public CaptureSubSystemHolder(CaptureSubSystem captureSubSystem) {
        this.captureSubSystem = captureSubSystem;
    }

    public CaptureSubSystem getCaptureSubSystem() {
        return captureSubSystem;
    }
}
