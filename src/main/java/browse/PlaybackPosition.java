/*
 * Holds one shared playback position and moves it to and from persistent storage. A restore call
 * reads a stored point, either from RecordingFacade.countTimers by title and date or from
 * TransferredContentDao by device and user ids, and applyPosition makes that point both the saved
 * and the current value. Playback then changes position through the setters. A save call writes it
 * back only when it differs from the saved value or markPending was called, and in the pending
 * case it writes 0 instead.
 */
package browse;

import android.content.Context;

import app.recording.core.RecordingFacade;
import com.draratro.tvsideview.common.TvSideViewApplication;
import download.storage.TransferredContentDao;

public class PlaybackPosition {
	public static final String TAG = "c";
	
	/**
	 * Value last set through applyPosition; the save methods compare position against it to skip
	 * writing an unchanged point.
	 */
	public int savedPosition;
	public int position;
	public boolean pending = false;
	
	public static final int DELAY_MS = 5 * 1000;
	
	public static PlaybackPosition instance;
	
	public void markPending() {
		this.pending = true;
	}

	public static synchronized PlaybackPosition getInstance() {
		if (instance == null)
			instance = new PlaybackPosition();
		return instance;
	}
	
	public int getPosition() {
		// Negative positions are reported as 0.
		return (this.position >= 0) ? this.position : 0;
	}
	
	public void restorePosition(Context context, String title, String date) {
		TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
		RecordingFacade service = app.getFeatureManager();
		
		int position = service.countTimers(title, date);
		if(position < 0)
			position = 0;
		this.applyPosition(position);
	}
	
	public void restorePositionById(Context context, int deviceId, int userId) {
		TransferredContentDao dao = new TransferredContentDao(context);
		
		int position = dao.getResumePoint(deviceId, userId);
		if(position < 0)
			position = 0;
		
		this.applyPosition(position);
	}
	
	public void savePosition(Context context, String title, String dateTime) {
		if(this.savedPosition == this.position && !this.pending)
    		return;
    	
    	TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
		RecordingFacade service = app.getFeatureManager();
    	if(this.pending)
    		service.updateTimer(title, dateTime, 0);
    	else
    		service.updateTimer(title, dateTime, this.position);
	}
	
	public void savePositionById(Context context, int deviceId, int userId) {
		if(this.savedPosition == this.position && !this.pending)
    		return;
    	
    	TransferredContentDao dao = new TransferredContentDao(context);
    	if(this.pending)
    		dao.saveResumePoint(deviceId, userId, 0);
    	else
    		dao.saveResumePoint(deviceId, userId, this.position);
	}
	
	public final void applyPosition(int position) {
		this.savedPosition = position;
		this.position = position;
    	this.pending = false;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * A position at or past limit resets to 0: with limit 3600, position 3600 stores 0 and 3599 is
	 * kept.
	 */
	public void setPositionBounded(int position, int limit) {
    	if(position < limit) {
    		this.position = position;
		} else {
			this.position = 0;
		}
	}
}
