/*
 * Shows the detail page for one recorded title. onCreateView looks up the stored content info by
 * the uuid and info id arguments and fills the header views, then loadDeviceRecord either connects
 * and fetches or redraws from saved state. The fetch path runs connectAndFetch and then
 * requestTitleDetail, which caches the fetched item in the application's remote player; for
 * non-scalar content it also starts a metadata request whose callbacks choose the display type.
 * showDetailView switches on displayType and hands off to updateTransferInfo and
 * updateDescription. Errors go through handleRecError or handleScalarError, which show messages
 * and may drop the device connection, and displayType and browseMetadata are kept across
 * recreation through the saved instance state.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import browse.MetadataListener;

import app.recording3.RecordedContentWrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.RemotePlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.RecResponseException;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.scalar.ScalarSyncException;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.MessageUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import app.recording5.RecordingItem;
import app.recording2.TitleManager;
import app.recording.core.RecordingFacade;
import app.recording.query.GenreTabs;
import app.detail2.DetailPatternFragment;

import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Fields are public and shared between the lifecycle callbacks, the Rx callbacks and the dialog
 * callbacks; the detail view fields are bound near the end of onCreateView, so methods that touch
 * them must not run before that point or after its early return.
 */
public class TitleInfoFragment extends DetailPatternFragment {

    public static final String LOG_TAG = "TIF";

    public static final String CLASS_TAG = "TitleInfoFragment";

    /**
     * Bundle keys under which onSaveInstanceState stores the display type's int value and the
     * browse metadata parcelable; onCreateView reads them back.
     */
    public static final String DISPLAY_TYPE_KEY = "ARG_DISPLAY_TYPE";
    public static final String BROWSE_METADATA_KEY = "ARG_BROWSE_METADATA";

    /**
     * メタデータの更新と接続完了を通知するリスナー。
     */
    public interface DetailListener {
        /**
         * Called from showDetailView after every redraw with the current metadata, which is null
         * for scalar titles, after errors and when no metadata arrived.
         */
        void onMetadataUpdated(BrowseMetadataInfo info);
        /**
         * Called from connectAndFetch as soon as the connection succeeds, before the server
         * attribute is checked, so it fires even when the fetch then fails.
         */
        void onConnectionReady();
    }

    /**
     * 表示パタンの識別子として使用。
     */
    public enum RecTitleDetailDisplayType {
        DETAIL_TYPE_DEFAULT(0),
        DETAIL_TYPE_SCALAR(100),         // Scalar
        DETAIL_TYPE_XSRS(300),
        DETAIL_TYPE_XSRS_NO_METADATA(301),  // タイトルなしファイルの場合
        DETAIL_TYPE_ERROR(-100);         // エラーが発生した場合

        /**
         * This int value is what gets saved in the instance state; getRecTitleDetailDisplayType
         * maps it back.
         */
        private int mValue;

        private RecTitleDetailDisplayType(int value) {
            mValue = value;
        }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static RecTitleDetailDisplayType[] getAllTypes() {
            return new RecTitleDetailDisplayType[] {
                    DETAIL_TYPE_DEFAULT,
                    DETAIL_TYPE_SCALAR,
                    DETAIL_TYPE_XSRS,
                    DETAIL_TYPE_XSRS_NO_METADATA,
                    DETAIL_TYPE_ERROR
            };
        }

        /**
         * Linear search over values(); an unknown value falls back to DETAIL_TYPE_DEFAULT, e.g.
         * 301 gives DETAIL_TYPE_XSRS_NO_METADATA while 200 gives DETAIL_TYPE_DEFAULT, which makes
         * loadDeviceRecord fetch again.
         */
        public static RecTitleDetailDisplayType getRecTitleDetailDisplayType(int value) {
            for (RecTitleDetailDisplayType e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return DETAIL_TYPE_DEFAULT;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * tvSideView and contentManager come from the application object in onCreateView; titleInfo
     * wraps the stored record and stays null if that lookup found nothing.
     */
    public TvSideView tvSideView;
    public RecordingFacade contentManager;
    public RecordedContentWrapper titleInfo;
    /**
     * Null until loadDeviceRecord succeeds; the error handlers and updateTransferInfo read it
     * directly, so it must be set before they run.
     */
    public DeviceRecord deviceRecord;

    /**
     * Remote player taken from the application object; its cache holds the last fetched
     * RecordingItem and is what loadDeviceRecord redraws from when a saved display type is
     * restored.
     */
    public RemotePlayer streamingController;

    public TextView recordingInfoText;
    public RelativeLayout transferLayout;
    public TextView transferText;
    public ImageView transferIcon;
    public ImageView markingIcon;
    public TextView detailTitleText;
    public TextView descriptionText;
    public TextView extraText;
    public ProgressBar progressBar;
    public TextView genreText;
    /**
     * Metadata from the last onMetadata callback, or null; saved in the instance state and passed
     * to the listener and to updateTransferInfo.
     */
    public BrowseMetadataInfo browseMetadata;

    /**
     * Selects which sections showDetailView shows; DETAIL_TYPE_DEFAULT means nothing has been
     * fetched yet for this view.
     */
    public RecTitleDetailDisplayType displayType;
    /**
     * Device identifier from the ARG_UUID argument, used for every record lookup, connection and
     * fetch in this class.
     */
    public String uuid;
    public DetailListener listener;

    public View rootView;

    public Context appContext;

    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.RECORDED_CONTENT_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, which uses it for string lookups; the default display type set
        // here is replaced there when a saved state exists.
        appContext = getActivity().getApplicationContext();
        displayType = RecTitleDetailDisplayType.DETAIL_TYPE_DEFAULT;
    }

    /**
     * Order matters: saved state is read before the player is touched, the header views are
     * filled, the detail fields are bound, and only then loadDeviceRecord runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.telva_lin_detail_fragment_layout1, inflateContainer(), true);
        // ARG_INFO_ID and ARG_UUID together identify the stored content record.
        int infoId = getArguments().getInt("ARG_INFO_ID");
        uuid = getArguments().getString("ARG_UUID");

        // On recreation the saved display type and metadata come back, so loadDeviceRecord redraws
        // instead of reconnecting.
        if (savedInstanceState != null) {
            displayType = RecTitleDetailDisplayType.getRecTitleDetailDisplayType(savedInstanceState.getInt(DISPLAY_TYPE_KEY, RecTitleDetailDisplayType.DETAIL_TYPE_DEFAULT.getValue()));
            browseMetadata = savedInstanceState.getParcelable(BROWSE_METADATA_KEY);
        }

        tvSideView = (TvSideView) getActivity().getApplicationContext();
        contentManager = tvSideView.getRecordingFacade();
        streamingController = tvSideView.getRemotePlayer();

        // Only a fresh view clears the player: an empty item replaces its cache and reset is
        // called, while a restored view keeps the cache it will redraw from.
        if (displayType == RecTitleDetailDisplayType.DETAIL_TYPE_DEFAULT) {
            streamingController.setCache(new RecordingItem());
            streamingController.reset();
        }

        RecContentInfo recContentInfo = contentManager.findContentInfo(uuid, infoId);
        // No stored record: the dialog's positive button leaves the screen, and returning here
        // leaves titleInfo and the detail view fields null and skips loadDeviceRecord, so nothing
        // is fetched.
        if (recContentInfo == null) {
            MessageUtils.showMessageResourceWithCallback(getActivity(), R.string.recorded_title_protected, new MessageUtils.DialogCallback() {
                @Override
                public void onPositive() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().onBackPressed();
                }

                @Override
                public void onNegative() {
                }
            });
            return rootView;
        }

        // titleInfo exists only past this point; every later method reads it.
        titleInfo = new RecordedContentWrapper(recContentInfo);

        TextView nameText = (TextView)rootView.findViewById(R.id.date);
        nameText.setText(titleInfo.getPath());

        ImageView randomIcon = (ImageView) rootView.findViewById(R.id.random_icon);
        View separator = rootView.findViewById(R.id.separator);
		// The separator is looked up with a null check, so layouts without it still work; random
		// recordings show the icon and hide the separator, all others the reverse.
		if (titleInfo.getRecordingType() == RecContentInfo.RecordingType.RANDOM_RECORDING) {
			randomIcon.setVisibility(View.VISIBLE);
			if (separator != null) {
				separator.setVisibility(View.GONE);
			}
		} else {
			randomIcon.setVisibility(View.GONE);
			if (separator != null) {
				separator.setVisibility(View.VISIBLE);
			}
		}

        TextView shortInfoText = (TextView)rootView.findViewById(R.id.rec_info_item_short_display_info);
        shortInfoText.setText(titleInfo.getShortDisplayInfo(getActivity()));

        TextView channelNameText = (TextView) rootView.findViewById(R.id.channel_name);
        channelNameText.setText(titleInfo.getSubtitle());
        ChannelNameDescriptions.setChannelContentDescription(
                appContext, channelNameText, titleInfo.getSubtitle());

        // Needs rootView and titleInfo, both set above.
        updateGenreText();

        ImageButton detailButton = (ImageButton) rootView.findViewById(R.id.detail_button_14d);
        String contentDescription = appContext.getString(R.string.search_by_title_desc, titleInfo.getPath());
        detailButton.setContentDescription(contentDescription);
        detailButton.setVisibility(View.VISIBLE);
        // Opens a search screen with the title path as the query; the checks skip a missing path
        // and a fragment no longer attached.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String fileTitle = titleInfo.getPath();
                if (fileTitle == null) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                final Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("query", fileTitle);
                startActivity(intent);
            }
        });

        // These must be bound before loadDeviceRecord, because on the restore path it calls
        // showDetailView straight away.
        recordingInfoText = (TextView)rootView.findViewById(R.id.recording_info_text_3f3);
        transferLayout = (RelativeLayout)rootView.findViewById(R.id.transfer_layout);
        transferText = (TextView)rootView.findViewById(R.id.transfer_text);
        transferIcon = (ImageView)rootView.findViewById(R.id.transfer_icon_54d);
        detailTitleText = (TextView) rootView.findViewById(R.id.remote_access_sequence_id2);
        descriptionText = (TextView)rootView.findViewById(R.id.rec_info_detail_subtitle);
        extraText = (TextView)rootView.findViewById(R.id.rec_info_detail_description);
        markingIcon = (ImageView)rootView.findViewById(R.id.marking_icon_3fa);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar_3f7);

        Objects.toString(displayType);
        // Either starts the connect-and-fetch chain or redraws from the player's cache, depending
        // on the restored display type.
        loadDeviceRecord();

		setTextsWithColor(9539985, titleInfo.getPath(), titleInfo.getDisplayInfo(getActivity()));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The genre subscription is bound to DESTROY_VIEW, so it is unsubscribed at the same
        // lifecycle point this reference is released.
        rootView = null;
        super.onDestroyView();
    }

    /**
     * 現在の状態を保存する。
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the enum's int value, read back through getRecTitleDetailDisplayType.
        outState.putInt(DISPLAY_TYPE_KEY, displayType.getValue());
        outState.putParcelable(BROWSE_METADATA_KEY, browseMetadata);
    }

    /**
     * タイトル詳細情報を表示する。
     */
    public final void showDetailView(RecordingItem info) {
        // Hidden first, since the fetch callbacks in requestTitleDetail all end with a call here.
        progressBar.setVisibility(View.GONE);
        switch (displayType) {
            // XSRS types show the recording info and transfer rows; transferIcon is made visible
            // here because updateTransferInfo only ever hides it.
            case DETAIL_TYPE_XSRS:
            case DETAIL_TYPE_XSRS_NO_METADATA:
                recordingInfoText.setVisibility(View.VISIBLE);
                transferLayout.setVisibility(View.VISIBLE);
                transferText.setVisibility(View.VISIBLE);
                transferIcon.setVisibility(View.VISIBLE);
                detailTitleText.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                extraText.setVisibility(View.VISIBLE);

                updateTransferInfo(info, browseMetadata);
                updateDescription(info);
                break;
            // Scalar titles have no transfer data, so those rows stay hidden and only the
            // description is drawn.
            case DETAIL_TYPE_SCALAR:
                recordingInfoText.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                detailTitleText.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                extraText.setVisibility(View.VISIBLE);

                updateDescription(info);
                break;
            // DEFAULT and ERROR land here and never read info, so the error path can pass null
            // once handleRecError has set DETAIL_TYPE_ERROR.
            default:
                detailTitleText.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
                extraText.setVisibility(View.VISIBLE);
                extraText.setText(R.string.epg_no_programs);
                break;
        }

        // Copied to a local before the null check; the listener gets browseMetadata even when it
        // is null.
        DetailListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onMetadataUpdated(browseMetadata);
        }
    }

    /**
     * リスナーを設定する。
     * @param listener リスナー
     */
    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * Non-scalar titles show their description at once; scalar titles start an async label lookup
     * and show an empty text until it finishes.
     */
    public final void updateGenreText() {
		genreText = (TextView) rootView.findViewById(R.id.genre_text);
		genreText.setVisibility(View.VISIBLE);

		final String recMessage;
		if (titleInfo.getContentType() != RecContentInfo.ContentType.scalar) {
			recMessage = titleInfo.getDescription();
		} else {
            // getGenreTabsByType is only subscribed when the scalar client is already connected;
            // otherwise the filter drops the value and no request is made. The chain runs on an io
            // thread and the label is set on the main thread when it completes.
            final boolean isConnected = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getScalarClient(uuid).isConnected();
            recMessage = "";
            Observable.just(isConnected)
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean connected) {
                            return connected;
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<List<GenreTab>>>() {
                        @Override
                        public Observable<List<GenreTab>> call(Boolean aBoolean) {
                            return contentManager.getGenreTabsByType(titleInfo.getSeasonNumber());
                        }
                    })
                    .flatMap(new Func1<List<GenreTab>, Observable<GenreTab>>() {
                        @Override
                        public Observable<GenreTab> call(List<GenreTab> genreTabs) {
                            return Observable.from(genreTabs);
                        }
                    })
                    .map(new Func1<GenreTab, String>() {
                        @Override
                        public String call(GenreTab genreTab) {
                            return GenreTabs.getGenreLabel(appContext, genreTab.getType());
                        }
                    })
                    .reduce(null, new Func2<String, String, String>() {
                        @Override
                        public String call(String acc, String item) {
                            return acc == null ? item : acc + ", " + item;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String label) {
                            genreText.setText(label);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
		}
		// Runs before the async result can arrive on the main thread, so for scalar titles the
		// empty text comes first and the joined label replaces it later.
		genreText.setText(recMessage);
    }

    public final void connectAndFetch() {
        // Stays visible until showDetailView or handleRecError hides it.
        progressBar.setVisibility(View.VISIBLE);
        DeviceConnectSequence.startByIdWithType(getActivity(), uuid, ConnectUtil.FunctionType.FUNCTION_GET_REC_TITLE_DETAIL, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onResult(DeviceInitResult result) {
                // On success the listener is told first; then a server attribute of NONE counts as
                // failure, so the DLNA session is dropped and the error path runs with
                // ERR_UNKNOWN's status value.
                if (result == DeviceInitResult.SUCCESS) {
                    if (listener != null) {
                        listener.onConnectionReady();
                    }

                    ServerAttribute serverAttribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
                    if (ServerAttribute.NONE == serverAttribute) {
                        TelepathyConnectUtil.disconnectDlna(deviceRecord.getTelepathyDeviceId());
                        handleRecError(new RecResponseException(SoapStatus.ERR_UNKNOWN.getValue(), ""));
                        return;
                    }
                    requestTitleDetail();
                } else {
                    // Failure and cancel both build a status-0 exception, so both reach the same
                    // branch of handleRecError.
                    handleRecError(new RecResponseException(0, ""));
                }
            }

            @Override
            public void onCancel() {
                handleRecError(new RecResponseException(0, ""));
            }
        });
    }

    /**
     * Fetches the item for the title's play URL on an io thread and delivers it on the main
     * thread; the DETACH binding drops results once the fragment is detached. Called from
     * connectAndFetch and from the retry in the forbidden dialog.
     */
    public final void requestTitleDetail() {
        TitleManager mgr = TitleManager.getInstance(appContext);
        mgr.getTitleInfo(titleInfo.getPlayUrl(), uuid)
                .compose(this.<RecordingItem>bindUntilEvent(FragmentEvent.DETACH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecordingItem>() {
                    @Override
                    public void call(RecordingItem item) {
                        // The fresh item replaces the player's cache; the metadata callbacks below
                        // read it back from there.
                        streamingController.reset();
                        streamingController.setCache(item);

                        // Scalar content needs no metadata request and is drawn at once with no
                        // browse metadata.
                        if (titleInfo.getContentType() == RecContentInfo.ContentType.scalar) {
                            displayType = RecTitleDetailDisplayType.DETAIL_TYPE_SCALAR;
                            browseMetadata = null;
                            showDetailView(item);
                            return;
                        }

                        ServerAttribute serverAttribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
                        //メタデータの取得を開始
                        streamingController.startPlayback(uuid, titleInfo.getImageUrl(), serverAttribute, new MetadataListener() {

                            @Override
                            public void onStreamingResult(StreamingResult result) {
                                Objects.toString(result);
                                // Callbacks can arrive after the fragment has left its activity;
                                // drawing is skipped then.
                                if (getActivity() == null) {
                                    return;
                                }

                                RecordingItem info = streamingController.getCache();
                                browseMetadata = null;
                                // NO_SUCH_OBJECT selects the no-metadata variant, which
                                // updateTransferInfo shows as not transferable; any other result
                                // draws the normal XSRS layout without metadata.
                                if (result == StreamingResult.CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT) {
                                    displayType = RecTitleDetailDisplayType.DETAIL_TYPE_XSRS_NO_METADATA;
                                    showDetailView(info);
                                } else {
                                    displayType = RecTitleDetailDisplayType.DETAIL_TYPE_XSRS;
                                    showDetailView(info);
                                }
                            }

                            @Override
                            public void onMetadata(BrowseMetadataInfo metadata, String uuid, int id) {
                                if (getActivity() == null) {
                                    return;
                                }

                                RecordingItem info = streamingController.getCache();

                                // メタデータの取得が終わった場合
                                displayType = RecTitleDetailDisplayType.DETAIL_TYPE_XSRS;
                                browseMetadata = metadata;
                                showDetailView(info);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Scalar errors leave displayType unchanged, recorder errors set it to
                        // DETAIL_TYPE_ERROR, and other throwable types show no message; each case
                        // then redraws with no item and no metadata, which hides the progress bar.
                        if (throwable instanceof ScalarSyncException) {
                            ScalarSyncException e = (ScalarSyncException) throwable;
                            handleScalarError(e);
                        } else if (throwable instanceof RecResponseException) {
                            RecResponseException e = (RecResponseException) throwable;
                            handleRecError(e);
                        }
                        browseMetadata = null;
                        showDetailView(null);
                    }
                });
    }

    /**
     * Maps the scalar error code to an operation result and shows the matching message; it changes
     * neither displayType nor the progress bar, which the caller's showDetailView(null) handles.
     */
    public final void handleScalarError(final ScalarSyncException e) {
        switch (RecTitleOperationResult.getRecTitleOperationResultFromScalarCode(e.getErrorCode())) {
            case ERR_NETWORK:
                MessageUtils.showToastResource(getActivity(), R.string.streaming_network_error);
                break;
            case ERR_COMMON_FORBIDDEN:
                // 再接続を試みる
                try {
                    ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getScalarClient(uuid).disconnect();
                } catch (RemoteClientManager.ClientTypeException ex) {
                } catch (IllegalArgumentException ex) {
                }
                // The disconnect's exceptions are ignored, so the forbidden message is shown
                // whether or not the client could be disconnected.
                String errMsg = getString(R.string.remote_apps_forbidden);
                MessageUtils.showMessage(getActivity(), errMsg);
                break;

            case ERR_UNKNOWN:
                String message = getString(R.string.streaming_cannot_play_title, deviceRecord.getClientAliasName());
                MessageUtils.showMessageWithCode(getActivity(), message, LOG_TAG, e.getErrorCode());
                break;

            case ERR_SCALAR_TRANSPORT_DISCONNECTED:
                ((TvSideView) getActivity().getApplication()).getConnectionHelper().removeDevice(uuid);
                final String scalarSocketErrMsg = getString(R.string.remote_registration_failed);
                MessageUtils.showMessageWithCode(getActivity(), scalarSocketErrMsg, LOG_TAG, e.getErrorCode());
                break;

            case ERR_SCALAR_STORAGE_DOESNOT_EXIST:
                final String scalarStorageErr = getString(R.string.epg_no_programs);
                MessageUtils.showMessage(getActivity(), scalarStorageErr);
                break;
            default:
                getActivity();
                e.getErrorCode();
                break;
        }
    }

    public final void handleRecError(final RecResponseException e) {
        // Marks the view as errored, clears the player and hides the progress bar before a message
        // is chosen from the recorder status.
        displayType = RecTitleDetailDisplayType.DETAIL_TYPE_ERROR;
        streamingController.reset();
        progressBar.setVisibility(View.GONE);

        e.getStatus();
        Objects.toString(RecTitleOperationResult.getRecTitleOperationResultFromRecorder(e.getStatus().intValue()));
        switch (RecTitleOperationResult.getRecTitleOperationResultFromRecorder(e.getStatus())) {
            case ERR_NETWORK:
                MessageUtils.showToastResource(getActivity(), R.string.streaming_network_error);
                break;
            case ERR_XSRS_RECORDER_BOOTING:
                MessageUtils.showToastResource(getActivity(), R.string.recorder_booting_retry);
                break;
            case ERR_COMMON_FORBIDDEN:
                // Message choice: the DeviceRecordUtils check in app.devices wins, then types for
                // which the 12G-or-later check holds get the limit text, and the rest get the
                // registration text; each is formatted with the client alias name.
                String message = getString(app.devices.DeviceRecordUtils.isNasne(deviceRecord) ? R.string.streaming_forbidden : DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) ? R.string.streaming_forbidden_limit : R.string.streaming_forbidden_registration, deviceRecord.getClientAliasName());
                MessageUtils.showConfirmDialog(getActivity(), message, new MessageUtils.DialogCallback() {
                    @Override
                    public void onPositive() {
                        getActivity();
                        // Retry: shows progress and hides the detail sections, then refetches
                        // without reconnecting; a successful fetch overwrites the
                        // DETAIL_TYPE_ERROR set above.
                        progressBar.setVisibility(View.VISIBLE);
                        recordingInfoText.setVisibility(View.GONE);
                        transferLayout.setVisibility(View.GONE);
                        detailTitleText.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.GONE);
                        requestTitleDetail();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                break;
            case ERR_NETWORK_SOCKET_TIMEOUT:
                // A socket timeout drops the DLNA session only for loopback attributes, then
                // always removes the device before sharing the ERR_UNKNOWN message.
                if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))) {
                    TelepathyConnectUtil.disconnectDlna(deviceRecord.getTelepathyDeviceId());
                }
                tvSideView.getConnectionHelper().removeDevice(uuid);
                // 以下のエラーメッセージ表示へ処理を流す
            case ERR_UNKNOWN:
                message = getString(R.string.streaming_cannot_play_title, deviceRecord.getClientAliasName());
                // The raw status is shown with the message, alongside LOG_TAG.
                MessageUtils.showMessageWithCode(getActivity(), message, LOG_TAG, e.getStatus());
                break;
            default:
                getActivity();
                e.getStatus();
                break;
        }
    }

    /**
     * UNDEFINED_BDR is rejected outright; any other type is accepted unless the 2014-or-earlier
     * check in DeviceType matches it.
     */
    public final boolean isCompatibleDevice(DeviceType deviceType) {
        switch (deviceType) {
            case UNDEFINED_BDR:
                // 非対応の機種
                return false;
            default:
                return !DeviceType.isBravia2014orEarlier(deviceType);
        }
    }

    public final void loadDeviceRecord() {
        try {
            // If this lookup throws IllegalArgumentException, deviceRecord stays null and nothing
            // is fetched or drawn beyond the header.
            deviceRecord = tvSideView.getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            return;
        }

        // Incompatible devices also stop here, with no fetch and no detail drawing.
        if (isCompatibleDevice(deviceRecord.getDeviceType())) {
            switch (displayType) {
                // A fresh view connects and fetches; any restored type redraws from the player's
                // cache with no request.
                case DETAIL_TYPE_DEFAULT:
                    connectAndFetch();
                    break;
                default: // 保存済みの表示タイプで再表示する
                    showDetailView(streamingController.getCache());
                    break;
            }
        }
    }

    /**
     * Expects a non-null item and a set deviceRecord; called only for the two XSRS display types.
     */
    public final void updateTransferInfo(RecordingItem info, BrowseMetadataInfo metadata) {
        // 情報
        StringBuilder infoBuilder = new StringBuilder();
        // Example: an enabled item whose title has the recording flag active, on a
        // telepathy-supported device with a locked item, reads protected, a slash, then watched;
        // if either first condition fails the first part reads new.
        if (info.isEnabled() && RecordedTitleUtil.isRecordingFlagActive(titleInfo)) {
            infoBuilder.append(getString(R.string.title_info_protected));
        } else {
            infoBuilder.append(getString(R.string.title_info_new));
        }

        if (deviceRecord.isTelepathySupported()) {
            infoBuilder.append("/");
            if (info.isLocked()) {
                infoBuilder.append(getString(R.string.title_info_watched));
            } else {
                infoBuilder.append(getString(R.string.title_info_not_watched));
            }
        }
        recordingInfoText.setText(infoBuilder.toString());

        // 転送
        StringBuilder transferBuilder = new StringBuilder();
        // Devices that cannot transfer hide the whole transfer row, and the text and icon inside
        // it are left untouched.
        if (!TelvaLinUtil.canTransfer(deviceRecord)) {
            transferLayout.setVisibility(View.GONE);
        } else {
            TelvaLinUtil.TelvaLinType transferType = TelvaLinUtil.getTransferType(getActivity(), deviceRecord, metadata, titleInfo.isAvailable(), titleInfo.isLocked(),
                    titleInfo.isFavorite());
            Objects.toString(transferType);

            // The no-metadata variant overrides whatever type the util returned.
            if (displayType == RecTitleDetailDisplayType.DETAIL_TYPE_XSRS_NO_METADATA) {
                transferType = TelvaLinUtil.TelvaLinType.CAN_NOT_TRANSFER;
            }

            switch (transferType) {
                case ONLY_SD:
                    // ONLY_SD gives the two-part text only when the TV feature is available and a
                    // transferable device is found; otherwise just the SD type label.
                    if (AndroidCompatUtil.isTvFeatureAvailable(getActivity()) && TelvaLinUtil.hasTransferableDevice(getActivity())) {
                        transferBuilder.append(getString(R.string.transfer_sd_only));
                        transferBuilder.append("/");
                        transferBuilder.append(getString(R.string.transfer_type_hd_and_sd));
                    } else {
                        transferBuilder.append(getString(R.string.transfer_type_sd));
                    }
                    break;
                case ONLY_HD:
                    transferBuilder.append(getString(R.string.transfer_hd_only));
                    transferBuilder.append("/");
                    transferBuilder.append(getString(R.string.transfer_type_hd));
                    break;
                case BOTH_HD_AND_SD:
                    transferBuilder.append(getString(R.string.transfer_hd_only));
                    transferBuilder.append("/");
                    transferBuilder.append(getString(R.string.transfer_type_hd_and_sd));
                    break;
                case CAN_NOT_TRANSFER:
                    transferBuilder.append(getString(R.string.transfer_not_possible));
                    break;
                // An unmatched type leaves the transfer text empty.
                default:
                    break;
            }
            transferText.setText(transferBuilder.toString());

            // The icon needs both a transferable type and metadata; a count from 1 to 10 picks one
            // drawable and description pair, and any other count hides it.
            if (transferType != TelvaLinUtil.TelvaLinType.CAN_NOT_TRANSFER && metadata != null) {
                switch (metadata.getCount()) {
                    case 1:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable1);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_1));
                        break;
                    case 2:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable3);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_2));
                        break;
                    case 3:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable4);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_3));
                        break;
                    case 4:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable5);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_4));
                        break;
                    case 5:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable6);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_5));
                        break;
                    case 6:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable7);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_6));
                        break;
                    case 7:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable8);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_7));
                        break;
                    case 8:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable9);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_8));
                        break;
                    case 9:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable10);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_9));
                        break;
                    case 10:
                        transferIcon.setBackgroundResource(R.drawable.title_info_fragment_drawable2);
                        transferIcon.setContentDescription(appContext.getString(R.string.transfer_type_10));
                        break;
                    default:
                        transferIcon.setVisibility(View.GONE);
                }
            } else {
                transferIcon.setVisibility(View.GONE);
            }
        }

        // マーキング
        int resId = MarkingIdValues.getMarkIconResId(titleInfo.getSeriesId());
        // Icon and label both come from the title's series id; a zero icon resource hides the
        // icon.
        markingIcon.setImageResource(resId);
        int labelResId = MarkingIdValues.getMarkLabelResId(titleInfo.getSeriesId());
        String contentDescription = appContext.getString(labelResId);
        markingIcon.setContentDescription(contentDescription);
        markingIcon.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects a non-null item and only hides views, relying on showDetailView to make them visible
     * first. With a title, the title goes to descriptionText with a trailing newline; with only a
     * description, descriptionText is hidden; with neither, all three views are hidden.
     */
    public final void updateDescription(RecordingItem info) {
        String title = info.getTitle();
        String description = info.getDescription();
        if (title != null && !title.equals("")) {
            detailTitleText.setText(R.string.transfer_label);
            descriptionText.setText(title + "\n");
            // An empty description leaves extraText showing whatever text it already had.
            if (description != null && !description.equals("")) {
                extraText.setText(info.getDescription());
                info.getDescription();
            }
        } else if (description != null && !description.equals("")) {
            detailTitleText.setText(R.string.transfer_label);
            descriptionText.setVisibility(View.GONE);
            extraText.setText(info.getDescription());
            info.getDescription();
        } else {
            detailTitleText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            extraText.setVisibility(View.GONE);
        }
    }
}
