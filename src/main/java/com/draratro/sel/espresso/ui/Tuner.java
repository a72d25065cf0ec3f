/*
 * Starts playback of a Program, or of the Program inside a Trend, then tells an optional listener.
 * The Context is held weakly, and the service interface is set through chained setters; both are
 * read at call time, so they must be set before tune. A program whose "trends_asset_provider" is
 * not "csx" is handed to the ContentFactory content picked from "trends_content_handler". Any
 * other program starts a service named by class, with the channel's signal, id and number as
 * extras. Adding and removing favorites delegate to ServiceHelper with the program id and provider
 * string.
 */
package com.draratro.sel.espresso.ui;

import android.content.Context;
import android.content.Intent;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.service.IEspressoService;
import com.draratro.sel.espresso.service.ServiceHelper;

import java.lang.ref.WeakReference;

/**
 * Tunes a {@link Program} or a {@link Trend}.
 *
 */
public class Tuner {
    /**
     * When the Context is collected, getContext returns null and the channel branch skips starting
     * the service.
     */
    private WeakReference<Context> mContext = new WeakReference<Context>(null);
    public Context getContext() {
        return mContext.get();
    }
    public Tuner setContext(Context context) {
        mContext = new WeakReference<Context>(context);
        return this;
    }

    public Tuner setServiceIf(IEspressoService serviceIf) {
        mServiceIf = serviceIf;
        return this;
    }

    private IEspressoService mServiceIf;
    private OnTuneListener mOnTuneListener;

    public OnTuneListener getOnTuneListener() {
        return mOnTuneListener;
    }
    public Tuner setOnTuneListener(OnTuneListener onTuneListener) {
        mOnTuneListener = onTuneListener;
        return this;
    }

    /**
     * A null trend or null data is ignored with no listener call. Because tune(Program) notifies
     * the listener too, one trend gives two onTune calls: first with the program, then with the
     * trend.
     */
    public void tune(Trend<?> trend) {
        if (trend != null && trend.data() != null) {
            tune((Program) trend.data());
            if (mOnTuneListener != null)
            {
                mOnTuneListener.onTune(trend);
            }
        }
    }
    private static final String TAG = Tuner.class.getSimpleName();
    /**
     * Extra keys under which the started service reads the channel details.
     */
    private static final String EXTRA_CHANNEL_SIGNAL = "com.draratro.tvsideview.functions.watchnow.channelSignal";
    public static final String EXTRA_ACTION_KEY = "com.draratro.tvsideview.functions.watchnow.action";
    private static final String EXTRA_CHANNEL_ID = "com.draratro.tvsideview.functions.watchnow.channelId";
    private static final String EXTRA_CHANNEL_NO = "com.draratro.tvsideview.functions.watchnow.channelNo";
    
	public void tune(Program program) {


        // A null program does nothing and notifies nobody.
        if (program != null) {
            //Check if it is a CSX program
            if (!program.data().getString("trends_asset_provider").equals("csx")) {
                //Not a csx program
                // return the proper content
                ContentFactory.getContent(ContentFactory.getProductId((program.data().getString("trends_content_handler")))).tune(mContext.get(), program);
            }
            else
            {
                // Assuming it is a CSX program here
                Channel channel = program.channel();
                // With no channel nothing is started, yet the listener is still told at the end.
                if (channel != null) {
                    String channelNo = channel.number();
                    channel.signal();

                    if(mServiceIf != null)
                    {
                        // Records the program id as currently played before the service is
                        // started; this is skipped while no service interface is set.
                        ServiceHelper.getInstance().setCurrentPlayed(mServiceIf, program.id());
                    }


                    final Context context = mContext.get();
                    if(context != null) {

                        Intent intent = new Intent();
                        // setClassName with a Context resolves the class in that context's own
                        // package.
                        intent.setClassName(context, "com.draratro.tvsideview.functions.watchnow.service.WatchNowTvcService");
                        intent.putExtra(EXTRA_ACTION_KEY, 1);
                        // Only the first signal info entry is passed, cast to String.
                        final String channelSignalFinal = (String) channel.signal().signalInfo().get(0);
                        intent.putExtra(EXTRA_CHANNEL_SIGNAL, channelSignalFinal);
                        intent.putExtra(EXTRA_CHANNEL_ID, channel.id());
                        intent.putExtra(EXTRA_CHANNEL_NO, channelNo);
                        context.getApplicationContext().startService(intent);

                    }
                }

            }
            // Reached by both provider branches once the program is non-null.
            if (mOnTuneListener != null)
            {
                mOnTuneListener.onTune(program);
            }
	    }
	}
	

	/**
	 * A listener interface to tell when the tune has been done.
	 */
	public interface OnTuneListener {
		void onTune(Program program);
        void onTune(Trend<?> trend);
	}
	
	/**
	 * Util for implement {@link OnTuneListener}
	 *
	 */
	public static class OnTuneListenerAdapter implements OnTuneListener {

		/**
		 * Empty bodies let a subclass override just the overload it needs.
		 */
		@Override
		public void onTune(Program program) {
			;
		}

        @Override
        public void onTune(Trend<?> program) {
            ;
        }

	}

    /**
     * The id and provider string are passed straight through; mServiceIf is passed as is, even
     * when null.
     */
    public void addAsFavorite(Program program)
    {
        ServiceHelper.getInstance().setProgramAsFavorite(mServiceIf, program.id(), program.data().getString("trends_asset_provider"));
    }
	/**
	 * This overload does nothing; deleteFromFavorite(Program) is the one that removes.
	 */
	@Deprecated
	public void deleteFromFavorite(String resourceId) {
	}

    public void deleteFromFavorite(Program program)
    {
        ServiceHelper.getInstance().removeProgramAsFavorite(mServiceIf, program.id(), program.data().getString("trends_asset_provider"));
    }
}
