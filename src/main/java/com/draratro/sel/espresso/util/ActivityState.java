/*
 * Records the last lifecycle callback forwarded from an activity as a StateOfActivity value and
 * exposes it through getState and isDestroyed. Of the callbacks, only onDestroy notifies
 * registered observers, so watchers learn solely of destruction and must poll getState for any
 * other transition.
 */
package com.draratro.sel.espresso.util;

import android.app.Activity;

import java.util.Observable;

public class ActivityState extends Observable
{
    private final String LOGTAG = "ActivityState";	  
	private StateOfActivity state = StateOfActivity.ACTIVITY_NOT_CREATED;

	/**
	 * Lets one object hand out both an activity and the ActivityState that tracks it.
	 */
	public interface ActivityStateHolder
	{
		public ActivityState getActivityState();	
		public Activity getActivity();

	}

	public enum StateOfActivity
	{
		ACTIVITY_NOT_CREATED,
		ACTIVITY_CREATED,
		ACTIVITY_STARTED,
		ACTIVYTY_RESUMED,
		ACTIVITY_PAUSED,
		ACTIVITY_STOPED,
		ACTIVITY_DESTROYED;
	}

	public ActivityState()
	{
		state = StateOfActivity.ACTIVITY_NOT_CREATED;		
	}

	public void onCreate()
	{
		if(this.countObservers()>0)
		{
		}				
		state  = StateOfActivity.ACTIVITY_CREATED;
	}

	public void onDestroy()
	{
		if(this.countObservers()>0)
		{
		}				
		
		state  = StateOfActivity.ACTIVITY_DESTROYED;
		// setChanged must come first, or Observable's notifyObservers returns without calling any
		// observer.
		this.setChanged();	
		this.notifyObservers();		
	}

	public void onStop()
	{
		if(this.countObservers()>0)
		{
		}				
		state  = StateOfActivity.ACTIVITY_STOPED;		
	}
	public void onPause()
	{
		if(this.countObservers()>0)
		{
		}				
		
		state  = StateOfActivity.ACTIVITY_PAUSED;				
	}
	public void onResume()
	{
		if(this.countObservers()>0)
		{
		}				
		
		state = StateOfActivity.ACTIVYTY_RESUMED;				
	}

	public StateOfActivity getState()
	{
		return state;
	}

	public boolean isDestroyed()
	{
		return StateOfActivity.ACTIVITY_DESTROYED == state;
	}
}
