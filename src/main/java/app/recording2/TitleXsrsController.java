/*
 * Changes and reads title state on a remote recorder through the XsrsClient the provider gives for
 * the device id. When no client exists, each operation answers -1 on the caller's thread;
 * otherwise it sends one request and passes the SOAP status value on failure. On success, the
 * new-flag, protection and delete operations also update the local RecordingDao copy before
 * reporting 0, so local data changes only after the device confirms. getTitleInfo wraps its
 * request in an Observable that emits one RecordingItem or an error.
 */
package app.recording2;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.recording.RecResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.FinishedListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.CompleteListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.PairListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramUpdateListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ScheduleListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

import rx.Observable;
import rx.Subscriber;

import app.recording.RecordingDao;
import app.recording.core.Callbacks.Callback1;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.XsrsClientProvider;
import app.recording5.RecordingInfo;
import app.recording5.RecordingItem;

/**
 * リモートデバイスのタイトルの状態を変更する {@link TitleService} 実装です。
 */
public class TitleXsrsController implements TitleService {
    private static final String TAG = "h";

    private final Context context;
    private final RecordingDao dataAccessor;
    private final XsrsClientProvider xsrsClientProvider;

    public TitleXsrsController(Context context, XsrsClientProvider xsrsClientProvider) {
	this.context = context;
	this.dataAccessor = new RecordingDao(context);
	this.xsrsClientProvider = xsrsClientProvider;
    }

    /**
     * Shared by the time-search and resume-play operations, which differ only in type string and
     * mode. An error status reports its value, and completion reports 0.
     */
    private void sendTitleRequest(String deviceId, String titleId, String type, int mode,
	    final Callback1<RecordingKey> callback) {
	XsrsClient client = xsrsClientProvider.getXsrsClient(deviceId);
	if (client == null) {
	    callback.onResult(new RecordingKey(-1));
	    return;
	}

	client.setChannel(titleId, type, mode, new FinishedListener() {
	    @Override
	    public void onStatus(SoapStatus status) {
		callback.onResult(new RecordingKey(status.getValue()));
	    }

	    @Override
	    public void onCompleted() {
		callback.onResult(new RecordingKey(0));
	    }
	});
    }

    @Override
    public void setTitleFlag(String deviceId, String titleId, int mode,
	    Callback1<RecordingKey> callback) {
	sendTitleRequest(deviceId, titleId, "timesearch", mode, callback);
    }

    @Override
    public void changeNewFlag(String deviceId, String titleId, final int mode,
	    final Callback1<RecordingKey> callback) {
	// context is cast to the application type directly. This method and getTitleInfo therefore
	// need the controller built with the application context.
	TvSideViewApplication app = (TvSideViewApplication) context;
	final boolean isNewModel = XsrsClient.isNewModel(app
		.getRemoteClientManager().getRecord(deviceId).getDeviceType());

	// Older models get mode 2 replaced by 0, and other values pass through. An old model with mode
	// 2 sends 0, an old model with mode 1 sends 1, and a new model with mode 2 sends 2.
	final int updatedMode = isNewModel || mode != 2 ? mode
		: 0;

	XsrsClient client = xsrsClientProvider.getXsrsClient(deviceId);
	if (client == null) {
	    callback.onResult(new RecordingKey(-1));
	    return;
	}

	// On success the local played flag is written with the mode actually sent, not the caller's
	// original mode.
	client.setRecordMode(titleId, updatedMode, new ProgramUpdateListener() {
	    @Override
	    public void onStatus(SoapStatus status) {
		RecordingLog.logDebug(TAG,
			"updateTitleNewFlag error. titleId = "
				+ titleId + " , result = "
				+ status.getValue());
		callback.onResult(new RecordingKey(status.getValue()));
	    }

	    @Override
	    public void onProgramUpdate(RecordingInfo information) {
		RecordingLog.logDebug(TAG, "updateTitleNewFlag succeed. titleId = " + titleId);
		dataAccessor.setAlreadyPlayedByTitle(deviceId, titleId, updatedMode);
		callback.onResult(new RecordingKey(0));
	    }
	});
    }

    @Override
    public void setTitleNewFlag(String deviceId, String titleId, Callback1<RecordingKey> callback) {
	// Resume-play always sends mode 0.
	sendTitleRequest(deviceId, titleId, "resumeplay", 0, callback);
    }

    @Override
    public void setTitleProtection(String deviceId, String titleId,
	    final Callback1<RecordingKey> callback) {
	// Works as a toggle driven by the local copy: a title stored as protected is sent false. The
	// local flag is written only after the device accepts.
	final boolean protect = !dataAccessor.isProtectedByTitle(deviceId, titleId);
	XsrsClient client = xsrsClientProvider.getXsrsClient(deviceId);
	if (client == null) {
	    callback.onResult(new RecordingKey(-1));
	    return;
	}

	client.getProtectionInfo(titleId, protect, new ProgramListener() {
	    @Override
	    public void onStatus(SoapStatus status) {
		callback.onResult(new RecordingKey(status.getValue()));
	    }

	    @Override
	    public void onProgram(RecordingInfo information) {
		RecordingLog.logDebug(TAG, "setTitleProtection succeed. titleId = " + titleId);
		dataAccessor.setProtectedByTitle(deviceId, titleId, protect);
		callback.onResult(new RecordingKey(0));
	    }
	});
    }

    @Override
    public Observable<RecordingItem> getTitleInfo(final String titleId,
	    final String deviceId) {
	// Nothing runs until subscription, and each subscription looks up the client and sends a fresh
	// request.
	return Observable.create(new Observable.OnSubscribe<RecordingItem>() {
	    @Override
	    public void call(final Subscriber<? super RecordingItem> subscriber) {
		final XsrsClient client = xsrsClientProvider.getXsrsClient(deviceId);
		if (client == null) {
		    // A missing client becomes an error with code -1 rather than an empty stream.
		    subscriber.onError(new RecResponseException(-1));
		    return;
		}
		DeviceRecord record = ((TvSideViewApplication) context)
			.getRemoteClientManager().getRecord(deviceId);

		// Telepathyに対応しているマシンの場合
		// （※NASNEの場合は、Telepathy対応していてもXsrsを利用する）
		 if (record.isTelepathySupported()
			&& record.getDeviceType() != DeviceType.NASNE) {
		     // This path passes on the device's own RecordingItem.
		     client.getRecordingStatus(titleId, new ScheduleListener() {
			 @Override
			 public void onSchedule(RecordingItem information) {
			     subscriber.onNext(information);
			     subscriber.onCompleted();
			 }

			 @Override
			 public void onStatus(SoapStatus status) {
			     subscriber.onError(new RecResponseException(
				     status.getValue()));
			 }
		     });
		     // Telepathyに対応していないマシンの場合
		 } else {
		     // The title and subtitle pair is turned into a minimal RecordingItem, with the
		     // subtitle stored as its description.
		     client.getProgramTitles(titleId, new PairListener() {
			 @Override
			 public void onPair(String title, String subtitle) {
			     RecordingItem item = new RecordingItem();
			     item.setTitle(title);
			     item.setDescription(subtitle);
			     subscriber.onNext(item);
			     subscriber.onCompleted();
			 }

			 @Override
			 public void onStatus(SoapStatus status) {
			     subscriber.onError(new RecResponseException(
				     status.getValue()));
			 }
		     });
		 }
	    }
	});
    }

    @Override
    public void deleteTitle(final String deviceId, final String titleId,
	    final Callback1<RecordingKey> callback) {
	XsrsClient client = xsrsClientProvider.getXsrsClient(deviceId);
	if (client == null) {
	    callback.onResult(new RecordingKey(-1));
	    return;
	}

	// The local row is removed only after the device reports completion. An error status leaves it
	// in place.
	client.getRecordingInfo(titleId, new CompleteListener() {
	    @Override
	    public void onStatus(SoapStatus status) {
		callback.onResult(new RecordingKey(status.getValue()));
	    }

	    @Override
	    public void onCompleted() {
		RecordingLog.logDebug(TAG, "DeleteTitle succeed. titleId = "
			+ titleId);
		dataAccessor.deleteXsrs(deviceId, titleId);
		callback.onResult(new RecordingKey(0));
	    }

	});
    }
}
