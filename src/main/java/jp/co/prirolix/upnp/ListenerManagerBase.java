package jp.co.prirolix.upnp;

/**
 * Base of the listener managers a control point registers with ControlPointCommon: each one hands
 * its listeners to the native control point when it starts and takes them back when it stops.
 */
public abstract class ListenerManagerBase {

	/** Registers this manager's listeners with the native control point. */
	protected abstract void setListenerToNative();

	/** Removes this manager's listeners from the native control point. */
	protected abstract void removeListenerFromNative();
}
