package com.draratro.txp.data.program;

import android.content.Context;

import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.epg.EpgNetworkManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Worker that obtains the program list for one FetchProgramsTask. It records its thread on the
 * task while running. If the task's request is cached, the cached programs are used. Otherwise,
 * when the network is connected, it downloads through EpgNetworkManager and stores the result on
 * the task; when it is not, it marks the response as NetworkError. It then passes the response to
 * the task's handleResult unless interrupted. With touch exploration on, the request starts at a
 * 04:00 local boundary and programs that have already ended are dropped.
 */
class FetchProgramsRunnable implements Runnable {

    /**
     * The Context within which to work
     */
    private final Context mContext;

    /**
     * The task being processed
     */
    private final FetchProgramsTask mFetchProgramsTask;

    private static final String TAG = "FetchProgramsRunnable";

    public FetchProgramsRunnable(Context context, FetchProgramsTask task) {
        this.mContext = context;
        this.mFetchProgramsTask = task;
    }

    /**
     * Returns null when the response code set during downloadPrograms is not Success, or when no
     * list came back, so setPrograms then leaves the cache unchanged.
     */
    private List<EpgProgram> fetchPrograms(EpgResponse epgResponse, ProgramDaoRequest programDaoRequest,
            boolean japanSpecificIsOn) {
        List<EpgProgram> programs = null;

        EpgGridParam epgGridParam = EpgGridParam.create(programDaoRequest);

        String startTime = null;
        try {
            // On a ParseException the start time stays null and is still passed to
            // downloadPrograms.
            if (DeviceCapabilities.isTouchExplorationEnabled(mContext)) {
                startTime = getTalkBackStartTime(epgGridParam.getStartTime());
            } else {
                startTime = epgGridParam.getStartTime();
            }
        } catch (ParseException e) {
        }

        programs = EpgNetworkManager.getInstance().downloadPrograms(
                epgGridParam.getChannelIds(),
                epgGridParam.getChannelSignals(),
                startTime,
                epgGridParam.getDuration(),
                japanSpecificIsOn,
                epgResponse
                );

        if (epgResponse.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
            return null;
        }

        if (programs == null) {
            return null;
        }

        if (DeviceCapabilities.isTouchExplorationEnabled(mContext)) {
            filterOutEndedPrograms(programs);
        }

        return programs;
    }

    /**
     * Removes through the iterator so the list can be changed during iteration. With start
     * 1,000,000 ms and duration 1800 s, the end is 2,800,000 ms; a program ending exactly now is
     * kept because before is strict.
     */
    private void filterOutEndedPrograms(List<EpgProgram> programs) {
        for (Iterator<EpgProgram> i = programs.iterator(); i.hasNext();) {
            EpgProgram epgProgram = i.next();

            Date endDate = new Date(epgProgram.getStartTime() + epgProgram.getDuration() * 1000);
            Date currentDate = getCurrentTime();
            boolean isEnded = endDate.before(currentDate);

            if (isEnded) {
                i.remove();
            }
        }
    }

    /**
     * @return the current time
     */
    private Date getCurrentTime() {
        return Calendar.getInstance().getTime();
    }

    private Date getPreviousDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * Today's 04:00:00.000 in the default time zone.
     */
    private Date getTalkBackStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 4);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A request at 10:00 today yields today's 04:00. A request at or before 04:00 today, for
     * example 02:00, yields yesterday's 04:00, because after is strict.
     */
    private String getTalkBackStartTime(String pt) throws ParseException {
        String formatForPart = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        DateFormat sdf = new SimpleDateFormat(formatForPart);
        Date date = sdf.parse(pt);

        Date talkbackDate = getTalkBackStartDate();

        if (date.after(talkbackDate)) {
            return sdf.format(talkbackDate).toString();
        }

        talkbackDate = getPreviousDate(talkbackDate);
        return sdf.format(talkbackDate).toString();
    }

    @Override
    public void run() {
        // Makes the running thread visible through getCurrentThread until the finally block clears
        // it.
        mFetchProgramsTask.setCurrentThread(Thread.currentThread());

        List<EpgProgram> programsNewWay = null;
        if (mFetchProgramsTask.isCached()) {
            programsNewWay = mFetchProgramsTask.getPrograms();
        }

        EpgResponse epgResponse = new EpgResponse();

        try {
            // Thread.interrupted also clears the interrupt flag when it reports true.
            if (Thread.interrupted() == true) {
                // Test if the current thread is interrupted
                throw new InterruptedException();
            }

            if (programsNewWay == null) {
                if (NetworkUtil.isConnected(mContext)) {
                    // fetch programs
                    List<EpgProgram> programs = fetchPrograms(epgResponse, mFetchProgramsTask.getProgramDaoRequest(),
                            CountryChecks.isJapan());

                    // set on the task, saving the results in the cache
                    mFetchProgramsTask.setPrograms(programs);

                } else {
                    epgResponse.setResponseCode(EpgResponse.EpgResponseCode.NetworkError);
                }
            }

            // A second check, so an interrupt during the download skips handleResult.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            mFetchProgramsTask.handleResult(epgResponse);

        } catch (InterruptedException e) {
            // eat it up if interrupted
        } finally {
            mFetchProgramsTask.setCurrentThread(null);
        }

    }
}
