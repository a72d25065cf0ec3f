/*
 * Immutable value passed to AsyncResetTask: on completion, whether a restart position was found,
 * with what 1 and extra 0; on error, false with the error's what/extra.
 */
package jp.co.prirolix.dlna.dmp;

/**
 * Stream information data class.
 */
class StreamChanged {
    private boolean mIsInfo;
    private int mWhat;
    private int mExtra;
    StreamChanged(boolean isInfo, int what, int extra) {
        this.mIsInfo = isInfo;
        this.mWhat = what;
        this.mExtra = extra;
    }

    final boolean IsInfo() {
        return mIsInfo;
    }

    final int getWhat() {
        return mWhat;
    }

    final int getExtra() {
        return mExtra;
    }
}
