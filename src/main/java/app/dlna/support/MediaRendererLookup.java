/*
 * Finds the media renderer UDN for a device. requestRenderer answers at once from the device
 * record when the record already holds a MediaRenderer entry. Otherwise startSearch runs a
 * SearchTask on a new thread, which polls the UPnP content provider once a second through
 * findUdnByHost for up to five seconds. Live threads are kept in threadsById under that map's own
 * lock, so cancelThread can interrupt one and drop it. A UDN that is found is stored in the record
 * and sent for a database update before the caller's callback runs.
 */
package app.dlna.support;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MediaRendererLookup
{
public static final long TIMEOUT_MS = 5L * 1000L;

public static final long POLL_INTERVAL_MS = 1L * 1000L;

public static final String TAG = MediaRendererLookup.class.getSimpleName() + " ";

public final Context context;

/**
 * Guarded by synchronizing on the map itself. Entries are added before a thread starts and are
 * removed either by the task when it finishes or by cancelThread.
 */
public final HashMap<Long, Thread> threadsById = new HashMap<Long, Thread>();

/**
 * コンストラクタ
 */
public MediaRendererLookup(final Context baseContext)
	{
		context = baseContext;
	}

public boolean cancelThread(final long threadId)
	{
		synchronized (threadsById)
		{
			if (!threadsById.containsKey(threadId))
			{
				return false;
			}

			final Thread thread = threadsById.get(threadId);
			// The interrupt makes the task's wait on its future throw InterruptedException, which
			// clears the callback, so a cancelled search reports nothing.
			thread.interrupt();
			threadsById.remove(threadId);
		}

		return true;
	}

public void requestRenderer(final DeviceRecord record, final RendererCallback callback)
	{
		if (record == null)
		{
			throw new IllegalArgumentException("DeviceRecord must not null.");
		}

		final SsdpServiceType serviceType = SsdpServiceType.MediaRenderer;

		if (DeviceRecordUtils.hasServiceType(record, serviceType))
		{
			// A stored service URL is reported as success right away, on the calling thread.
			callback.onResult(DeviceRecordUtils.getServiceUrl(record, serviceType), true);
			return;
		}

		final long threadId = startSearch(DeviceRecordUtils.getServerUrl(record), new RendererCallback()
		{
			@Override
			public void onResult(final String renderUdn, final boolean result)
			{
				// The record is checked again because another search may have stored the entry in
				// the meantime; the record is saved before the caller hears the result.
				if (result && !DeviceRecordUtils.hasServiceType(record, serviceType))
				{
					DeviceRecordUtils.putServiceUrl(record, serviceType, renderUdn);
					DeviceDbAccessor.getInstance().updateAsync(record);
				}

				if (callback != null)
				{
					callback.onResult(renderUdn, result);
				}
			}
		});

		// startSearch returns -1 for an empty server URL, so the caller gets an immediate failure
		// on its own thread.
		if (threadId == -1)
		{
			callback.onResult(null, false);
		}
	}

public long startSearch(final String deviceName, final RendererCallback callback)
	{
		if (callback == null)
		{
			return -1;
		}

		if (TextUtils.isEmpty(deviceName))
		{
			return -1;
		}

		final Thread thread = new Thread(new SearchTask(deviceName, callback));
		// The id is registered before start(), so the task's removal in its finally block cannot
		// run ahead of the insertion.
		final Long tid = Long.valueOf(thread.getId());
		synchronized (threadsById)
		{
			threadsById.put(tid, thread);
		}

		thread.start();
		return tid;
	}

public final String findUdnByHost(final String deviceName)
	{
		// Only rows whose device type contains ":" + MEDIA_RENDERER + ":" are returned.
		final Cursor cursor = context.getContentResolver().query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION, //
				UpnpServiceCp.DEVICE_TYPE + " like " + "'%" + ":" + UpnpServiceCp.MEDIA_RENDERER + ":%'", null, null);

		final int hostIdx = cursor.getColumnIndex(UpnpServiceCp.HOST);
		final int udnIdx = cursor.getColumnIndex(UpnpServiceCp.UDN);
		final int xavIdx = cursor.getColumnIndex(UpnpServiceCp.X_AV_SERVER_INFO);

		String result = null;
		if (cursor.moveToFirst())
		{
			while (true)
			{
				final String host = cursor.getString(hostIdx);
				// The first row whose host equals deviceName and whose X_AV server info is
				// non-empty wins; if no row matches, the result is null.
				if (deviceName.equals(host) && !TextUtils.isEmpty(cursor.getString(xavIdx)))
				{
					result = cursor.getString(udnIdx);
					break;
				}

				if (!cursor.moveToNext())
				{
					break;
				}
			}
		}

		cursor.close();
		return result;
	}

public class SearchTask implements Runnable
	{
		public final String deviceName;
		public RendererCallback callback;

		public SearchTask(final String deviceNameArg, final RendererCallback cb)
		{
			deviceName = deviceNameArg;
			callback = cb;
		}

		@Override
		public void run()
		{
			// The loop ends only when a UDN is found or when cancel(true) interrupts the sleep.
			final Callable<String> job = new Callable<String>()
			{
				@Override
				public String call() throws Exception
				{
					while (true)
					{
						final String findUdn = findUdnByHost(deviceName);
						if (findUdn != null)
						{
							return findUdn;
						}
						Thread.sleep(POLL_INTERVAL_MS);
					}
				}
			};

			String udn = null;
			ExecutorService jobExecutor = Executors.newSingleThreadExecutor();
			Future<String> jobFuture = jobExecutor.submit(job);
			// shutdown() stops new submissions, but the job already submitted keeps running until
			// it returns or is cancelled.
			jobExecutor.shutdown();

			try
			{
				// This waits at most TIMEOUT_MS; with 5000 ms and 1000 ms sleeps, that allows
				// roughly five polls.
				udn = jobFuture.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			}
			catch (final InterruptedException e)
			{
				// Only an interrupt, as sent by cancelThread, suppresses the callback. A timeout
				// or a failed job still reports null and false.
				callback = null;
			}
			catch (final TimeoutException e)
			{}
			catch (final Exception e)
			{}
			finally
			{
				synchronized (threadsById)
				{
					threadsById.remove(Long.valueOf(Thread.currentThread().getId()));
				}

				if (jobFuture != null)
				{
					// The polling job is cancelled in every outcome, so a timed-out search stops
					// querying the provider.
					jobFuture.cancel(true);
				}

				if (callback != null)
				{
					// This runs on the search thread, not on the thread that called
					// requestRenderer.
					callback.onResult(udn, !TextUtils.isEmpty(udn));
				}
			}
		}
	}

public interface RendererCallback
	{
		public void onResult(String renderUdn, boolean result);
	}
}
