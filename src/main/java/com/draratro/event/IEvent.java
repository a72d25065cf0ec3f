package com.draratro.event;

/**
 * L is the listener type that notify accepts; Event binds it to IEvent.Listener.
 */
public interface IEvent<L> {

    public interface Listener {
        void onEvent(IEvent<?> event);
    }
    
    
	/**
     * Notifies an {@link IEvent} listener.
     * 
	 * @param listener listener to notify
	 */
	public void notify(final L listener);

	
	
	/**
	 * Returns the target of the event.
	 * 
	 * @return The target of the event.
	 */
	public IEventDispatcher target();

	/**
	 * Type of the event.
	 * 
	 * @return type of the event
	 */
	public String type();




}
