/*
 * Adds a volatile cancel flag; cancel() only sets it, so run() must poll isCancelled().
 */
package util.threads;

public abstract class CancellableTask extends IdTask {

	public volatile boolean cancelled = false;

	/**
	 * キャンセルする。
	 */
	public boolean cancel() {
		cancelled = true;
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
