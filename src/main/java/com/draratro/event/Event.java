/*
 * Base for events that carry a string type and, optionally, the dispatcher that delivered them.
 * notify hands the event itself to a listener's onEvent.
 */
package com.draratro.event;

public abstract class Event<L extends IEvent.Listener> implements IEvent<L> {

	public static final String CANCEL = "cancel";

	public static final String CLOSE = "close";

	public static final String CLOSING = "closing";

	public static final String COMPLETE = "complete";

	public static final String FAIL = "fail";

	public static final String ADDED = "added";
	
	public static final String INIT = "init";

	public static final String RESET = "reset";

	public static final String UNLOAD = "unload";
	
	public static final String CREATE = "create";
	
	
	
	//* Dispatcher which delivered this event.
	private IEventDispatcher mTarget;
	
    //* Event type.
    private final String mType;

    
    
    /**
     * Constructor.
     * 
     * @param type event type
     */
    public Event(String type) {
        // target() returns null for events built this way, since nothing else assigns mTarget.
        mType = type;
    }
    
    @Override
    public void notify(L listener) {
        // Passes this same event object, so the listener sees the type and target the sender set.
        listener.onEvent(this);
    }

    
    
    public Event(String type, IEventDispatcher dispatcher) {
        mTarget = dispatcher;
        mType = type;
    }

	@Override
	public IEventDispatcher target() {
		return mTarget;
	}

	@Override
	public String type() {
		return mType;
	}


}
