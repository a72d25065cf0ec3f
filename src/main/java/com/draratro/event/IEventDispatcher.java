package com.draratro.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listeners are grouped by event class, as the map returned by listeners() shows: each key is an
 * event class and each value is a list of listeners. Every add and once method returns an
 * IEventDispatcher, so registrations can be chained. Every remove method returns a boolean
 * instead, so a removal ends a chain. The overloads taking a List register one listener for
 * several event classes in a single call.
 */
public interface IEventDispatcher {

    /**
     * Wraps a listener so it is reached through listener() instead of being passed directly. The
     * add, once and remove overloads taking a Delegate accept it in place of L.
     */
    public interface Delegate<L> {
        /**
         * Supplies the listener of type L that events are delivered to.
         */
        L listener();
    }




    /**
     * Adds an event listener.
     * 
     * @param <L>           Listener class
     * @param listener new listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher addEventListener(final L listener);

    /**
     * Adds an event listener.
     * 
     * @param <L>           Listener class
     * @param eventClass    class of the event to which the listener responds
     * @param listener      new listener for the specified event type
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher addEventListener(final Class<? extends IEvent<L>> eventClass, final L listener);

    /**
     * Adds an event listener.
     * 
     * @param <L>           Listener class
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher addEventListener(final Delegate<L> listener);

    /**
     * Adds an event listener.
     * 
     * @param <L>           Listener class
     * @param eventClass    class of the event to which the listener responds
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher addEventListener(final Class<? extends IEvent<L>> eventClass, final Delegate<L> listener);

    /**
     * Adds an event listener.
     * 
     * @param <L>           Listener class
     * @param eventClasses  class of the event to which the listener responds
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher addEventListener(final List<Class<? extends IEvent<L>>> eventClasses, final Delegate<L> listener);

    /**
     * Adds an event listener.
     * 
     * @param <L>           Listener class
     * @param eventClasses  class of the event to which the listener responds
     * @param listener      new listener for the specified event type
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher addEventListener(final List<Class<? extends IEvent<L>>> eventClasses, final L listener);

    /**
     * Adds an event one-time listener.
     * Once the listener is notified, it is then removed.
     * 
     * @param <L>           Listener class
     * @param eventClass    class of the event to which the listener responds
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher once(final Class<? extends IEvent<L>> eventClass, final L listener);

    /**
     * Adds an event one-time listener.
     * Once the listener is notified, it is then removed.
     * 
     * @param <L>           Listener class
     * @param eventClass    class of the event to which the listener responds
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher once(final Class<? extends IEvent<L>> eventClass, final Delegate<L> listener);

    /**
     * Adds an event one-time listener.
     * Once the listener is notified, it is then removed.
     * 
     * @param <L>           Listener class
     * @param eventClass    list of classes that the listener responds to
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher once(final List<Class<? extends IEvent<L>>> eventClass, final L listener);

    /**
     * Adds an event one-time listener.
     * Once the listener is notified, it is then removed.
     * 
     * @param <L>           Listener class
     * @param eventClasses  list of classes that the listener responds to
     * @param listener      delegate function which will access the listener
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher once(final List<Class<? extends IEvent<L>>> eventClasses, final Delegate<L> listener);

    /**
     * Copies all listeners of this event dispatcher.
     * 
     * @param <L>           Listener class
     * @param dispatcher    dispatcher to receive copies of all of the listeners
     * @return Reference to the {@link IEventDispatcher}.
     */
    public <L> IEventDispatcher copyEventListeners(final IEventDispatcher dispatcher);

    /**
     * Dispatches an event.
     * 
     * @param event The event which is dispatched.
     */
    public <L> void dispatchEvent(final IEvent<L> event);

    /**
     * Removes the listener for a given type of events.
     * 
     * @param <L>           Listener class
     * @param listener the listener to be removed
     * 
     * @return true if at least one listener was removed.
     */
    public <L> boolean removeEventListener(final L listener);

    /**
     * Removes the listener for a given type of events.
     * 
     * @param <L>           Listener class
     * @param eventClass    class of the event to which the listener responds
     * @param listener      the listener to be removed
     * 
     * @return true if at least one listener was removed.
     */
    public <L> boolean removeEventListener(final Class<? extends IEvent<L>> eventClass, final L listener);

    /**
     * Removes the listener for a given type of events.
     * 
     * @param <L>           Listener class
     * @param listener      delegate function which will access the listener
     * @return true if at least one listener was removed.
     */
    public <L> boolean removeEventListener(final Delegate<L> listener);

    /**
     * Removes the listener for a given type of events.
     * 
     * @param <L>           Listener class
     * @param eventClass    class of the event to which the listener responds
     * @param listener      delegate function which will access the listener
     * @return true if at least one listener was removed.
     */
    public <L> boolean removeEventListener(final Class<? extends IEvent<L>> eventClass, final Delegate<L> listener);

    /**
     * Removes all listeners from the event dispatcher.
     * 
     * @return true if at least one listener was removed.
     */
    public boolean removeAllListeners();

    /**
     * Retrieves the dictionary of listeners attached to the event dispatcher.
     * 
     * @return dictionary of listeners
     */
    public <L> HashMap<Class<? extends IEvent<?>>, ArrayList<?>> listeners();


}
