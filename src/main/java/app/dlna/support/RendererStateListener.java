/*
 * Reacts to device state events by starting a renderer lookup when a device is initialized or
 * registered; update, unregister and service-detected events are ignored. Each lookup uses a fresh
 * MediaRendererLookup. Its requestRenderer stores any renderer it finds in the device record, and
 * that stored entry is the lasting effect of this class.
 */
package app.dlna.support;

import android.content.Context;

import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class RendererStateListener implements DeviceStateController.DeviceStateListener
{
public static final String TAG = "c";

public final Context context;

public RendererStateListener(final Context baseContext)
	{
		context = baseContext;
	}

@Override
public void onDeviceInitialized(final DeviceRecord deviceRecord)
	{
		handleRenderer(deviceRecord);
	}

@Override
public void onDeviceRegistered(final DeviceRecord deviceRecord)
	{
		handleRenderer(deviceRecord);
	}

@Override
public void onDeviceUpdated(final DeviceRecord deviceRecord)
	{
		// do nothing
	}

@Override
public void onDeviceUnregistered(final String uuid)
	{
		// do nothing
	}

@Override
public void onServiceDetected(final DeviceRecord deviceRecord, final String udn, final SsdpServiceType serviceType)
	{
		// do nothing
	}

public final void registerRenderer(final DeviceRecord deviceRecord)
	{
		// A new lookup is made per call, so its thread map is not kept anywhere and these searches
		// cannot be cancelled from here.
		final MediaRendererLookup lookup = new MediaRendererLookup(context);
		lookup.requestRenderer(deviceRecord, new MediaRendererLookup.RendererCallback()
		{
			@Override
			public void onResult(final String renderUdn, final boolean result)
			{
				// nothing is done with the result either way
				if (result)
				{
				}
				else
				{
				}
			}
		});
	}

public final void handleRenderer(final DeviceRecord deviceRecord)
	{
		registerRenderer(deviceRecord);
	}

}
