/*
 * Keeps, per event class, a list of listeners and a weak set of those that should fire only once.
 * Events are delivered to the listeners registered under the event's exact runtime class.
 * Listeners go either under explicit event classes or, through the single-argument methods, under
 * every class in mTypes, the default set given to the constructor or to set(). dispatchEvent works
 * on snapshot copies, so listeners may change registrations while being notified. Both maps are
 * guarded by locking on the map objects themselves.
 */
package com.draratro.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class EventDispatcher implements IEventDispatcher
{
	/**
	 * Listener lists keyed by event class; removeEventListener drops an entry once its list
	 * becomes empty.
	 */
	private final HashMap<Class<? extends IEvent<?>>, ArrayList<?>> mListeners = new HashMap<Class<? extends IEvent<?>>, ArrayList<?>>();
	/**
	 * Once-marks per event class; weak keys let a mark vanish when its listener is no longer
	 * referenced, but a listener still in a list stays referenced.
	 */
	private HashMap<Class<? extends IEvent<?>>, WeakHashMap<Object, Boolean>> mOnce = new HashMap<Class<? extends IEvent<?>>, WeakHashMap<Object, Boolean>>();
	/**
	 * Default event classes used by addEventListener(L) and removeEventListener(L); no lock guards
	 * this list.
	 */
	private List<Class<? extends IEvent<?>>> mTypes = new ArrayList<Class<? extends IEvent<?>>>();

	/**
	 * Constructor. This default constructor has no event registrations and is only to be used with the <em>addEventListener</em>, <em>once</em>, and <em>copyEventListeners</em> methods
	 */
	public EventDispatcher()
	{

	}

	public static List<Class<? extends IEvent<?>>> generateEventList(Class<? extends IEvent<?>>... events)
	{
		List<Class<? extends IEvent<?>>> outList = new ArrayList<Class<? extends IEvent<?>>>();
		for (Class<? extends IEvent<?>> event : events)
			outList.add(event);
		return outList;
	}

	public static <L> List<Class<? extends IEvent<?>>> mergeLists(List<Class<? extends IEvent<?>>> list1, List<Class<? extends IEvent<?>>> list2)
	{
		List<Class<? extends IEvent<?>>> outList = new ArrayList<Class<? extends IEvent<?>>>();
		outList.addAll(list1);
		outList.addAll(list2);
		return outList;
	}

	// TODO Should this be a static or does it need to be part of the interface?
	public static void copyEventListeners(EventDispatcher from, EventDispatcher to)
	{
		// Replaces rather than merges the target's registrations, copying the containers so that
		// later changes to either dispatcher do not reach the other.
		synchronized (from.mListeners)
		{
			synchronized (to.mListeners)
			{
				to.mListeners.clear();
				for (Map.Entry<Class<? extends IEvent<?>>, ArrayList<?>> entry : from.mListeners.entrySet())
					to.mListeners.put(entry.getKey(), new ArrayList<Object>(entry.getValue()));
			}
		}
		synchronized (from.mOnce)
		{
			synchronized (to.mOnce)
			{
				to.mOnce.clear();
				for (Map.Entry<Class<? extends IEvent<?>>, WeakHashMap<Object, Boolean>> entry : from.mOnce.entrySet())
					to.mOnce.put(entry.getKey(), new WeakHashMap<Object, Boolean>(entry.getValue()));
			}
		}
	}

	/**
	 * Sets the current dispatcher to fire for the <em>addEventListener</em>, <em>once</em>, and <em>copyEventListeners</em> listeners.
	 * 
	 * @param inTypes The {@link List} of events this dispatcher will dispatch
	 */
	public void set(List<Class<? extends IEvent<?>>> inTypes)
	{
		// Only the lists of the old default types are dropped; registrations under other classes
		// and all once-marks stay.
		synchronized (mListeners)
		{
			int size = mTypes.size();
			for (int i = 0; i < size; i++)
				mListeners.remove(mTypes.get(i));
		}
		mTypes.clear();
		mTypes.addAll(inTypes);
	}

	public <L> EventDispatcher(List<Class<? extends IEvent<?>>> inTypes)
	{
		mTypes.addAll(inTypes);
	}



	@Override
	public <L> IEventDispatcher copyEventListeners(IEventDispatcher eventDispatcher)
	{
		// Adds this dispatcher's registrations into the argument and returns this dispatcher, not
		// the argument.
		synchronized (mListeners)
		{
			for (Map.Entry<Class<? extends IEvent<?>>, ArrayList<?>> entry : mListeners.entrySet())
				for (Object listener : entry.getValue())
					eventDispatcher.addEventListener((Class<? extends IEvent<L>>)entry.getKey(), (L)listener);
		}

		synchronized (mOnce)
		{
			for (Map.Entry<Class<? extends IEvent<?>>, WeakHashMap<Object, Boolean>> map : mOnce.entrySet())
				for (Map.Entry<Object, Boolean> entry : map.getValue().entrySet())
					eventDispatcher.once((Class<? extends IEvent<L>>)map.getKey(), (L)entry.getKey());
		}
		return this;
	}

	@Override
	public <L> IEventDispatcher addEventListener(L listener)
	{
		if (mTypes != null)
		{
			int i;
			int size = mTypes.size();
			for (i = 0; i < size; i++)
				addEventListener((Class<? extends IEvent<L>>)mTypes.get(i), listener);
		}
		return this;
	}

	@Override
	public <L> IEventDispatcher addEventListener(Delegate<L> delegate)
	{
		return addEventListener(delegate.listener());
	}

	@Override
	public <L> IEventDispatcher addEventListener(Class<? extends IEvent<L>> type, L listener)
	{
		// A null listener is ignored and the call still returns this.
		if (listener != null)
		{
			synchronized (mListeners)
			{
				ArrayList<L> list = (ArrayList<L>)mListeners.get(type);
				if (list == null)
				{
					list = new ArrayList<L>();
					mListeners.put(type, list);
				}
				else
				{
					ArrayList<L> tmp = new ArrayList<L>();
					int i;
					int size = list.size();
					for (i = 0; i < size; i++)
					{
						L item = list.get(i);
						if (item != null)
						{
							// Duplicates are found by identity, not equals(), so two equal but
							// distinct listeners are both kept.
							if (item == listener)
							{
								// Already attached. We need to avoid sending this twice.
								return this;
							}
						}
						else
							tmp.add(item);
					}
				}

				list.add(listener);
			}
		}
		return this;
	}

	@Override
	public <L> IEventDispatcher addEventListener(Class<? extends IEvent<L>> type, Delegate<L> delegate)
	{
		return addEventListener(type, delegate.listener());
	}

	@Override
	public <L> IEventDispatcher addEventListener(List<Class<? extends IEvent<L>>> types, L listener)
	{
		int i;
		int size = types.size();
		for (i = 0; i < size; i++)
			addEventListener(types.get(i), listener);
		return this;
	}

	@Override
	public <L> IEventDispatcher addEventListener(List<Class<? extends IEvent<L>>> types, Delegate<L> delegate)
	{
		return addEventListener(types, delegate.listener());
	}

	@Override
	public <L> IEventDispatcher once(Class<? extends IEvent<L>> type, L listener)
	{
		synchronized (mOnce)
		{
			WeakHashMap<Object, Boolean> once = mOnce.get(type);
			if (once == null)
			{
				once = new WeakHashMap<Object, Boolean>();
			}
			// The mark is stored before the listener is added, so calling once() for a listener
			// that is already registered turns it into a once-listener.
			once.put(listener, true);
			mOnce.put(type, once);
		}
		return addEventListener(type, listener);
	}

	@Override
	public <L> IEventDispatcher once(Class<? extends IEvent<L>> type, Delegate<L> delegate)
	{
		return once(type, delegate.listener());
	}

	@Override
	public <L> IEventDispatcher once(List<Class<? extends IEvent<L>>> types, L listener)
	{
		int i;
		int size = types.size();
		for (i = 0; i < size; i++)
			once(types.get(i), listener);
		return this;
	}

	@Override
	public <L> IEventDispatcher once(List<Class<? extends IEvent<L>>> types, Delegate<L> delegate)
	{
		return once(types, delegate.listener());
	}

	@Override
	public boolean removeAllListeners()
	{
		synchronized (mListeners)
		{
			mListeners.clear();
			// Always true; once-marks are left in place, so a listener re-added later under the
			// same class may still be removed after its next notification.
			return mListeners.size() == 0;
		}
	}

	@Override
	public <L> boolean removeEventListener(L listener)
	{
		boolean result = false;
		if (mTypes != null)
		{
			// True only when every default type had a listener list, even if the listener was in
			// none of them; with no default types the result is true.
			result = true;
			int size = mTypes.size();
			for (int i = 0; i < size; i++)
				result &= removeEventListener((Class<? extends IEvent<L>>)mTypes.get(i), listener);
		}
		return result;
	}

	@Override
	public <L> boolean removeEventListener(Delegate<L> delegate)
	{
		return removeEventListener(delegate.listener());
	}

	@Override
	public <L> boolean removeEventListener(Class<? extends IEvent<L>> type, L listener)
	{
		synchronized (mListeners)
		{
			ArrayList<L> list = (ArrayList<L>)mListeners.get(type);
			boolean result = false;
			if (list != null)
			{
				// Removes the first element equal to the listener; the result is true whenever a
				// list exists for the type, whether or not it held the listener.
				list.remove(listener);
				int size = list.size();
				if (size == 0)
				{
					mListeners.remove(type);
				}
				result = true;
			}
			return result;
		}
	}

	@Override
	public <L> boolean removeEventListener(Class<? extends IEvent<L>> type, Delegate<L> delegate)
	{
		return removeEventListener(type, delegate.listener());
	}

	@Override
	public <L> void dispatchEvent(IEvent<L> event)
	{
		// The exact runtime class is the key, so listeners registered under a superclass or
		// interface of the event are not notified.
		final Class<? extends IEvent<L>> type = (Class<? extends IEvent<L>>)event.getClass();
		ArrayList<L> array;
		HashMap<Class<? extends IEvent<?>>, WeakHashMap<Object, Boolean>> oldOnce;

		synchronized (mListeners)
		{
			array = (ArrayList<L>)mListeners.get(type);
			if (array != null)
				array = (ArrayList<L>)array.clone();
		}

		synchronized (mOnce)
		{
			// Clone the mOnce HashMap
			oldOnce = (HashMap<Class<? extends IEvent<?>>, WeakHashMap<Object, Boolean>>)mOnce.clone();
		}
		if (array != null)
		{
			for (L listener : array)
			{
				try
				{
					event.notify(listener);
				}
				catch (ClassCastException e)
				{
					// A listener that does not fit the event is skipped and keeps its
					// registration, though its once-mark is cleared after the loop.
					continue;
				}

				// Listeners registered through once are removed after their first notification.
				boolean remove;
				synchronized (mOnce)
				{
					WeakHashMap<Object, Boolean> once = oldOnce.get(type);
					remove = once != null && once.remove(listener) != null;
				}
				if (remove)
					removeEventListener(type, listener);
			}
		}
		synchronized (mOnce)
		{
			// The once marks of the listeners in this dispatch are cleared after it.
			WeakHashMap<Object, Boolean> once = mOnce.get(type);
			// Clears the marks of every snapshot listener, including ones skipped for
			// ClassCastException or marked by once() during this dispatch.
			if (once != null && array != null)
				once.keySet().removeAll(array);
		}
	}

	@Override
	public <L> HashMap<Class<? extends IEvent<?>>, ArrayList<?>> listeners()
	{
		// Returns the live map, not a copy; this class guards it by locking on the map itself.
		return mListeners;
	}
}
