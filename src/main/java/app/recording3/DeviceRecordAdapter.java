/*
 * Fills one list row per device record with its name and icon, main and USB storage summaries with
 * saved title counts, and remote-access expiry, then dims or undims the row by whether the device
 * can be reached. getView inflates a fresh row and runs the binders in order, and hideSpinner
 * later re-runs the storage and expiry binders on the handler. A refresh click shows the spinner
 * and starts an UpdateSequence. Its callback either stops the spinner or syncs the initialized
 * uuids through TitleManager, and the resulting ThumbnailCallback ends in hideSpinner.
 * TitleManager's pending state per uuid decides whether a click is ignored and whether a newly
 * inflated row starts spinning.
 */
package app.recording3;

import static com.draratro.tvsideview.common.devicerecord.DeviceType.isBDR10GorLater;
import static com.draratro.tvsideview.common.devicerecord.MajorDeviceType.BDR;
import static com.draratro.tvsideview.common.devicerecord.MajorDeviceType.CORETV;
import static com.draratro.tvsideview.common.devicerecord.MajorDeviceType.NASNE;
import static com.draratro.util.ByteUtil.Radix.UNIT_1000;
import static com.draratro.util.ByteUtil.Radix.UNIT_1024;
import static com.draratro.util.ByteUtil.isGreaterOrEqualTeraByte;
import static com.draratro.util.ByteUtil.toGigaByte;
import static com.draratro.util.ByteUtil.toGigaByteStr;
import static com.draratro.util.ByteUtil.toTeraByte;
import static com.draratro.util.ByteUtil.toTeraByteStr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.recording.RecordingDao;
import app.recording.core.Callbacks.Callback2;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;
import app.devicerecord.RecordingDeviceUtil;
import app.ui.DeviceIconCache;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.player.RegisterHelper.ResultCode;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.common.util.RecordTimeUtil;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.ui.sequence.UpdateSequence.DeviceEntry;
import com.draratro.tvsideview.ui.sequence.UpdateSequence.DeviceState;
import com.draratro.tvsideview.ui.sequence.UpdateSequence.SequenceCallback;
import com.draratro.tvsideview.ui.sequence.UpdateSequence.SequenceType;
import com.draratro.tvsideview.util.BitmapUtils.DrawableCallback;
import com.draratro.tvsideview.util.RecordingStatusUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;
import com.draratro.util.ByteUtil.Radix;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceRecordAdapter extends BaseAdapter {
    public static final String TAG = "i";

    public final LayoutInflater inflater;
    /**
     * Shared by reference with the owning fragment and may be null, in which case getCount reports
     * 0 and getItem returns null.
     */
    public final List<DeviceRecord> devices;
    public final FragmentActivity activity;
    /**
     * A single Animation instance, started on the spinner of every row that showSpinner is called
     * for.
     */
    public final Animation fadeAnimation;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the adapter. All spinner and rebinding work goes through it.
     */
    public final Handler handler;


    public DeviceRecordAdapter(FragmentActivity activity, List<DeviceRecord> devices) {
        this.devices = devices;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.simple_fade);
        this.handler = new Handler();
    }


    /**
     * Static accessors that let ThumbnailCallback and ThumbnailRefresh reach the activity and
     * hideSpinner without a reference to the fragment.
     */
    public static FragmentActivity getActivityOf(DeviceRecordAdapter adapter) {
        return adapter.activity;
    }


    public static String getTag() {
        return TAG;
    }


    public static void hideSpinnerOf(DeviceRecordAdapter adapter, View view, DeviceRecord record) {
        adapter.hideSpinner(view, record);
    }


    /**
     * Called with the uuids whose update ended Initialized. Each per-record sync result reaches a
     * ThumbnailCallback bound to this same row view.
     */
    public void queueUpdates(List<String> uuids, final View view) {
        if (activity == null) {
            return;
        }

        TitleManager.getInstance(activity).sync(uuids, createCallback(view));
    }


    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }


    @Override
    public Object getItem(int position) {
        if (devices == null) {
            return null;
        }
        return devices.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }


    @Override
    public boolean isEnabled(int position) {
        // All rows are disabled as list items, so the list delivers no item clicks or selection.
        // The refresh button inside a row still receives its own clicks.
        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DeviceRecord data = (DeviceRecord) getItem(position);
        // Without an activity, an inflater or a record, the recycled view is returned unchanged,
        // and it may be null.
        if (activity == null || inflater == null || data == null) {
            return view;
        }

        // Reload view from Layout file each time, view is not reused
        view = inflater.inflate(R.layout.list_item_devicerecord, parent, false);

        // bindHeader may post hideSpinner, which re-runs the row, USB and expiry binders later on
        // the handler. A row that is not pending is therefore filled twice.
        bindHeader(view, data);
        bindRecordingRow(view, data);
        bindUsbRow(view, data);
        bindExpiryInfo(view, data);


        updateRowVisibility(view, data);

        return view;
    }


    public final void bindHeader(View view, final DeviceRecord record) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.FriendlyName);
        ((TextView) view.findViewById(R.id.UserRegisteredName)).setText(record.getClientAliasName());
        // Shows whatever getDeviceIcon returns right away. If the icon loads later, the callback
        // replaces it on the same ImageView.
        imageView.setImageDrawable(DeviceIconCache.getDeviceIcon(activity, record, new DrawableCallback() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        }));

        final ImageView spinnerView = (ImageView) view.findViewById(R.id.UpdateSpinner);
        final ImageView buttonView = (ImageView) view.findViewById(R.id.UpdateButton);
        spinnerView.setImageResource(R.drawable.circular_progress_indicator_circle90);
        spinnerView.setScaleType(ScaleType.CENTER);
        buttonView.setBackgroundResource(R.drawable.device_info_reflash_button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TitleManager manager = TitleManager.getInstance(activity);
                // A sync for this uuid is already running, so a second click does nothing.
                // showSpinner also disables the button for the same case.
                if (manager.isPending(record.getUuid())) {
                    return;
                }

                // The spinner is shown first and then the sequence starts. The sequence callbacks
                // and ThumbnailCallback are what eventually call hideSpinner.
                showSpinner(view);
                startRecording(record, view);
            }
        });

        final TitleManager manager = TitleManager.getInstance(activity);
        // Restores the spinner state for a freshly inflated row. Pending uuids keep spinning;
        // every other row goes through hideSpinner, which also rebinds the storage and expiry
        // rows.
        if (manager.isPending(record.getUuid())) {
            showSpinner(view);
        } else
            hideSpinner(view, record);
    }


    public final void bindRecordingRow(View view, DeviceRecord record) {
        // The HddRow with the internal-drive label appears only when a USB HDD is mounted and the
        // device is not CORETV. Otherwise the whole row is hidden.
        if (record.isRecIsUsbHddMounted() && record.getDeviceType().getMajorType() != CORETV) {
            final TextView textViewMainHddAvailable = (TextView) view.findViewById(R.id.HddRow).findViewById(R.id.RecHddType);
            String avaliable = activity.getString(R.string.IDMR_TEXT_HDD_TYPE_INTERNAL);

            textViewMainHddAvailable.setText(avaliable);
        } else {
            view.findViewById(R.id.HddRow).setVisibility(View.GONE);
        }

        final TextView textViewMainHdd = (TextView) view.findViewById(R.id.MainHddRow).findViewById(R.id.DataRow);
        // Main HDD sizes are shown only when RecordingDeviceUtil allows recording on this device,
        // but the title count below is set either way.
        if (!RecordingDeviceUtil.isAvailableForRecording(record, activity)) {
            textViewMainHdd.setVisibility(View.GONE);
        } else {
            final String main = formatStorageSummary(record.getDeviceType(),
                    record.getRecMainHddRemainSize(),
                    record.getRecMainHddTotalSize(),
                    record.getRecMainHddRecordableRemainSize());
            textViewMainHdd.setText(main);
        }

        ((TextView) view.findViewById(R.id.MainHddRow).findViewById(R.id.CountRow))
                .setText(activity.getString(R.string.IDMR_TEXT_HDD_SAVE_TITLES_COUNT, Integer.toString(getRecordCount(record, "HDD"))));
    }


    public final void bindUsbRow(View view, final DeviceRecord record) {
        // Uses the same mount-and-not-CORETV condition as HddRow in bindRecordingRow, so the two
        // USB rows and HddRow appear or hide together.
        boolean isMount = record.isRecIsUsbHddMounted();
        if (isMount && record.getDeviceType().getMajorType() != CORETV) {
            final TextView textViewUsbHddAvailable = (TextView) view.findViewById(R.id.UsbHddRow).findViewById(R.id.RecHddType);
            String avaliable = activity.getString(R.string.IDMR_TEXT_USB_HDD_NOT_CONNECTED_MESSAGE);
            textViewUsbHddAvailable.setText(avaliable);

            // USB titles are counted under the tag USBHDD and main ones under HDD. See
            // getRecordCount for devices that ignore the tag.
            final TextView textViewUsb = (TextView) view.findViewById(R.id.UsbRow).findViewById(R.id.DataRow);
            final String usb = formatStorageSummary(record.getDeviceType(),
                    record.getRecUsbHddRemainSize(),
                    record.getRecUsbHddTotalSize(),
                    record.getRecUsbHddRecordableRemainSize());
            textViewUsb.setText(usb);

            ((TextView) view.findViewById(R.id.UsbRow).findViewById(R.id.CountRow))
                    .setText(activity.getString(R.string.IDMR_TEXT_HDD_SAVE_TITLES_COUNT, Integer.toString(getRecordCount(record, "USBHDD"))));
        } else {
            view.findViewById(R.id.UsbHddRow).setVisibility(View.GONE);
            view.findViewById(R.id.UsbRow).setVisibility(View.GONE);
        }
    }


    public final void bindExpiryInfo(View view, DeviceRecord record) {

        // The remote-access caption is hidden entirely for devices without remote play
        // registration.
        if (!record.isRemotePlayRegistered()) {
            view.findViewById(R.id.CaptionRemoteAccess).setVisibility(View.GONE);
        } else {
            final TextView dateTextView = (TextView) view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.DataRow);
            TextView linkTextView = (TextView) view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.UpdateStatusRow);
            // Set visible here because an earlier bind of the same view may have set it GONE when
            // expiry was not near.
            linkTextView.setVisibility(View.VISIBLE);
            final TextView expiryTextView = (TextView) view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.CountRow);
            final String expirelinkstring = activity.getString(R.string.IDMR_TEXT_EXPIRY_GUIDE_FORMAT);
            expiryTextView.setText(expirelinkstring);
            // The guide text is compiled as the pattern itself, so Linkify links the part of
            // CountRow it matches. The transform filter ignores the match and always yields
            // urlString.
            Pattern pattern = Pattern.compile(expirelinkstring);
            final String urlString = HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_INFO);
            Linkify.addLinks(expiryTextView, pattern, urlString, null, new TransformFilter() {
                @Override
                public String transformUrl(Matcher arg0, String arg1) {
                    return urlString;
                }
            });

            long expiryTime = record.getRemoteAccessExpireTimeInMillis();
            long expiryDateTime = record.getRemoteAccessExpireDateTimeInMillis();
            // Either expiry field being positive counts as a known expiry. The formatted date is
            // built by RecordTimeUtil from the whole record.
            if (expiryTime > 0 || expiryDateTime > 0) {
                dateTextView.setText(activity.getString(R.string.IDMR_TEXT_REMOTE_ACCESS_EXPIRES_FORMAT,
                        RecordTimeUtil.formatRecordDateTime(activity, record)));

                // The status row stays visible, holding the status text, only when the recording
                // is flagged as expiring soon.
                if (!RecordingStatusUtil.isRecordingExpiringSoon(record)) {
                    linkTextView.setVisibility(View.GONE);
                } else {
                    linkTextView.setText(RecordingStatusUtil.getStatusText(activity, record));
                }
            } else {
                // With no expiry yet, the format is shown with a blank date and the device is
                // queried through TelepathyConnectUtil. The result later fills DataRow.
                dateTextView.setText(activity.getString(R.string.IDMR_TEXT_REMOTE_ACCESS_EXPIRES_FORMAT, ""));
                checkRecordingAvailability(view, record);
            }
        }
    }


    /**
     * On success with expire >= 0, this re-runs bindExpiryInfo, which reads the expiry from the
     * record again. If both fields are still not positive, the unknown label is shown instead.
     */
    public final void checkRecordingAvailability(final View view, final DeviceRecord record) {
        // The callback writes into the row view passed in. Any result code other than SUCCESS
        // shows the unknown label.
        TelepathyConnectUtil.getInstance(activity).connectDevice(record.getUuid(),
                new TelepathyConnectUtil.RegisterResultCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, long expire) {
                        getTag();
                        Objects.toString(resultCode);
                        if (resultCode != ResultCode.SUCCESS) {
                            bindUnknownLabel(view, record);
                            return;
                        }

                        getTag();
                        // bindExpiryInfo is entered again only when a field is now positive, so it
                        // takes the date branch and does not connect again. A negative expire
                        // shows unknown even if the record holds a date.
                        if (expire < 0 || (record.getRemoteAccessExpireTimeInMillis() <= 0
                                && record.getRemoteAccessExpireDateTimeInMillis() <= 0)) {
                            bindUnknownLabel(view, record);
                        } else {
                            bindExpiryInfo(view, record);
                        }
                    }
                });
    }


    /**
     * This writes into DataRow, replacing the blank date, and leaves the expiry guide text in
     * CountRow untouched.
     */
    public final void bindUnknownLabel(View view, DeviceRecord record) {
        final TextView dateTextView = (TextView) view
                .findViewById(R.id.CaptionRemoteAccess)
                .findViewById(R.id.DataRow);
        dateTextView.setText(R.string.IDMR_TEXT_UNKNOWN);
    }


    /**
     * A null context is never available. A device registered for remote play or remote recording
     * needs any network connection. Any other device needs its uuid registered with the
     * application's connection helper.
     */
    public final boolean isRecordingAvailable(Context context, DeviceRecord record) {
        if (context == null) {
            return false;
        } else if (record.isRemotePlayRegistered() || record.isRemoteRecRegistered()) {
            if (NetworkUtil.isConnected(context)) {
                return true;
            } else {
                return false;
            }
        } else {
            if ((((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper()).isRegisteredUuid(record.getUuid()) == false) {
                return false;
            } else {
                return true;
            }
        }
    }


    public final void updateRowVisibility(View view, DeviceRecord record) {
        final boolean isViewAvailable = isRecordingAvailable(activity, record);

        // Both branches touch the same eleven child views, so a rebound row ends with all of them
        // in one state. Rows hidden with GONE are dimmed or undimmed as well.
        if (isViewAvailable) {
            ViewAlphaUtil.undimView(view.findViewById(R.id.UserRegisteredName));
            ViewAlphaUtil.undimView(view.findViewById(R.id.FriendlyName));

            ViewAlphaUtil.undimView(view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.DataRow));
            ViewAlphaUtil.undimView(view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.CountRow));
            ViewAlphaUtil.undimView(view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.UpdateStatusRow));

            ViewAlphaUtil.undimView(view.findViewById(R.id.HddRow).findViewById(R.id.RecHddType));
            ViewAlphaUtil.undimView(view.findViewById(R.id.MainHddRow).findViewById(R.id.DataRow));
            ViewAlphaUtil.undimView(view.findViewById(R.id.MainHddRow).findViewById(R.id.CountRow));

            ViewAlphaUtil.undimView(view.findViewById(R.id.UsbHddRow).findViewById(R.id.RecHddType));
            ViewAlphaUtil.undimView(view.findViewById(R.id.UsbRow).findViewById(R.id.DataRow));
            ViewAlphaUtil.undimView(view.findViewById(R.id.UsbRow).findViewById(R.id.CountRow));
        } else {
            ViewAlphaUtil.dimView(view.findViewById(R.id.UserRegisteredName));
            ViewAlphaUtil.dimView(view.findViewById(R.id.FriendlyName));

            ViewAlphaUtil.dimView(view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.DataRow));
            ViewAlphaUtil.dimView(view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.CountRow));
            ViewAlphaUtil.dimView(view.findViewById(R.id.CaptionRemoteAccess).findViewById(R.id.UpdateStatusRow));

            ViewAlphaUtil.dimView(view.findViewById(R.id.HddRow).findViewById(R.id.RecHddType));
            ViewAlphaUtil.dimView(view.findViewById(R.id.MainHddRow).findViewById(R.id.DataRow));
            ViewAlphaUtil.dimView(view.findViewById(R.id.MainHddRow).findViewById(R.id.CountRow));

            ViewAlphaUtil.dimView(view.findViewById(R.id.UsbHddRow).findViewById(R.id.RecHddType));
            ViewAlphaUtil.dimView(view.findViewById(R.id.UsbRow).findViewById(R.id.DataRow));
            ViewAlphaUtil.dimView(view.findViewById(R.id.UsbRow).findViewById(R.id.CountRow));
        }
    }


    public final void showSpinner(final View itemView) {
        // Posted rather than run directly, so the work runs later on the handler's looper, and the
        // null check happens inside the posted task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemView == null) {
                    return;
                }

                // Only the animation changes; the spinner's visibility is left alone. Disabling
                // the button backs up the pending check in onClick.
                itemView.findViewById(R.id.UpdateSpinner).startAnimation(fadeAnimation);
                itemView.findViewById(R.id.UpdateButton).setEnabled(false);
            }
        });
    }


    public final void hideSpinner(final View itemView, final DeviceRecord device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemView == null) {
                    return;
                }

                itemView.findViewById(R.id.UpdateSpinner).clearAnimation();
                itemView.findViewById(R.id.UpdateButton).setEnabled(true);

                // A null device, which comes from a sequence result with no initialized entries,
                // only stops the spinner. Otherwise the storage, USB and expiry rows are rebound
                // with the given record, which may be a newer one from a sync result.
                if (device != null) {
                    bindRecordingRow(itemView, device);
                    bindUsbRow(itemView, device);
                    bindExpiryInfo(itemView, device);
                }
            }
        });
    }


    /**
     * Returns -1 for a null record. Non-recorder devices are counted over all titles for the uuid
     * with a null tag, so their HDD and USB rows show the same number. Recorders are counted per
     * storage tag.
     */
    public final int getRecordCount(DeviceRecord record, String tag) {
        // A new DAO is built on every call, and each bind of a row can call this twice.
        final RecordingDao dao = new RecordingDao(activity);

        final int count;
        if (record == null) {
            count = -1;
        } else if (!RecordingDeviceUtil.isRecorderDevice(record)) {

            count = dao.countByUuid(record.getUuid(), null);
        } else {

            count = dao.countByUuid(record.getUuid(), tag);
        }

        return count;
    }


    /**
     * Chooses a layout by device type, checked in this order: NASNE, then BDR 10G or later, then
     * plain BDR or CORETV. Any other type returns an empty string, which blanks the data row.
     */
    public final String formatStorageSummary(DeviceType type, int remaining, int total, int recordable) {
        String summary = "";
        final MajorDeviceType majorDeviceType = type.getMajorType();
        if (majorDeviceType == NASNE) {
            // NASNE sizes go through convertMegabytes before 1000-based formatting as
            // remaining/total. For example, 1000 becomes 1048 before it is formatted.
            summary = activity.getString(R.string.IDMR_TEXT_HDD_CAPA_STR,
                    formatSize(convertMegabytes(remaining), UNIT_1000) + "/" + formatSizeRounded(convertMegabytes(total), UNIT_1000));
        } else if (isBDR10GorLater(type)) {
            final String percentUsed = formatSize(remaining, UNIT_1000);
            final String remain = formatSize(recordable, UNIT_1000) + "/" + formatSizeRounded(total, UNIT_1000);
            // This is the difference of the two inputs. For example, recordable 500000 and
            // remaining 200000 give 300000, which becomes the third format argument.
            final int free = recordable - remaining;
            summary = activity.getString(R.string.IDMR_TEXT_HDD_CAPA_BD_GGOR_LATER, remain, percentUsed, formatSize(free, UNIT_1000));
        } else if (majorDeviceType == BDR || majorDeviceType == CORETV) {
            // For these types a zero total means the size is unknown, so the unknown label
            // replaces the sizes.
            if (total == 0) {
                summary = activity.getString(R.string.IDMR_TEXT_HDD_CAPA_STR, activity.getString(R.string.IDMR_TEXT_UNKNOWN));
            } else {
                String percentUsed;
                String remain;
                // BDR sizes use 1000-based units, while CORETV uses 1024-based units.
                if (majorDeviceType == BDR) {
                    remain = formatSize(remaining, UNIT_1000);
                    percentUsed = formatSizeRounded(total, UNIT_1000);
                } else {
                    remain = formatSize(remaining, UNIT_1024);
                    percentUsed = formatSizeRounded(total, UNIT_1024);
                }
                // Both formatters return an empty string for negative input, and that case is
                // shown here as unknown.
                if (!TextUtils.isEmpty(remain) && !TextUtils.isEmpty(percentUsed)) {
                    summary = activity.getString(R.string.IDMR_TEXT_HDD_CAPA_STR, remain + "/" + percentUsed);
                } else {
                    summary = activity.getString(R.string.IDMR_TEXT_HDD_CAPA_STR, activity.getString(R.string.IDMR_TEXT_UNKNOWN));
                }

            }
        }
        return summary;
    }


    /**
     * Truncates (RoundingMode.DOWN) to one decimal place, in GB below the radix's terabyte
     * threshold and in TB at or above it. Negative input gives an empty string, which callers show
     * as unknown.
     */
    public final String formatSize(final int sizeMB, Radix radix) {
        if (sizeMB < 0) {
            return "";
        } else if (isGreaterOrEqualTeraByte(sizeMB, radix) == false) {
            final int decimalpointPlace = 1;
            return toGigaByteStr(sizeMB, radix, decimalpointPlace, RoundingMode.DOWN) + activity.getString(R.string.IDMR_TEXT_SIZE_GB);
        } else {
            final int usedtRecordingHdd_Integer = 1;
            return (toTeraByteStr(sizeMB, radix, usedtRecordingHdd_Integer, RoundingMode.DOWN) + activity.getString(R.string.IDMR_TEXT_SIZE_TB));
        }
    }


    /**
     * Rounds half up, to whole GB below the terabyte threshold and to one decimal place in TB at
     * or above it. Negative input gives an empty string.
     */
    public final String formatSizeRounded(final int sizeMB, Radix radix) {
        if (sizeMB < 0) {
            return "";
        } else if (isGreaterOrEqualTeraByte(sizeMB, radix) == false) {
            final int decimalpointPlace = 0;
            final double usedHdd = toGigaByte(sizeMB, radix, decimalpointPlace, RoundingMode.HALF_UP);
            // Half-up rounding can carry a size just under the threshold up to radix.getNumber()
            // GB. Such a size is then shown as 1 TB instead of that many GB.
            if (usedHdd >= radix.getNumber()) {
                return "1" + activity.getString(R.string.IDMR_TEXT_SIZE_TB);
            }

            return toGigaByteStr(sizeMB, radix, decimalpointPlace, RoundingMode.HALF_UP) + activity.getString(R.string.IDMR_TEXT_SIZE_GB);
        } else {
            final double value = toTeraByte(sizeMB, radix, 1, RoundingMode.HALF_UP);
            // Whole TB values drop the decimal, so 2.0 prints as 2 and 2.5 prints as 2.5.
            // Locale.US keeps a dot as the separator.
            if (isFractional(value)) {
                return String.format(Locale.US, "%.1f", value) + activity.getString(R.string.IDMR_TEXT_SIZE_TB);
            }
            return ((int) value) + activity.getString(R.string.IDMR_TEXT_SIZE_TB);
        }
    }


    // Rescales a size counted in MiB into MB
    public static int convertMegabytes(int bytes) {
        // Declared long so the product below is computed in long arithmetic, and the division then
        // truncates. For example, 1000 gives 1,048,576,000 / 1,000,000 = 1048.
        final long bytesInMB = 1024 * 1024;
        final long bytesInMiB = 1000 * 1000;

        long bytesLong = bytes * bytesInMB;

        long imiB = bytesLong / bytesInMiB;

        return (int) imiB;
    }


    public final boolean isFractional(double value) {
        // True when a fractional part remains, for example 2.5 gives true and 3.0 gives false.
        return value - Math.floor(value) != 0;
    }


    /**
     * Wraps the single device in a list for UpdateSequence.startInteractive with the RecList type.
     * Progress comes back through createSequenceCallback bound to this row view.
     */
    public final void startRecording(DeviceRecord device, final View view) {
        List<DeviceRecord> list = new ArrayList<>();
        list.add(device);
        UpdateSequence.startInteractive(activity, list, createSequenceCallback(view, device), SequenceType.RecList);
    }


    public final Callback2<RecordingKey, DeviceRecord> createCallback(final View view) {
        return new ThumbnailCallback(this, view);
    }


    public final SequenceCallback createSequenceCallback(final View view, final DeviceRecord device) {
        // onCancel and onComplete both stop the spinner and rebind with the original record.
        // onResult passes on to queueUpdates only the uuids whose entry ended Initialized.
        return new UpdateSequence.SequenceCallback() {

            @Override
            public void onCancel() {
                hideSpinner(view, device);
            }


            @Override
            public void onResult(List<DeviceEntry> list) {
                ArrayList<String> uuids = new ArrayList<String>();
                for (DeviceEntry i : list) {
                    if (i.finalState == DeviceState.Initialized) {
                        uuids.add(i.record.getUuid());
                    }
                }
                // With nothing to sync, the spinner is stopped without rebinding, since no device
                // is passed.
                if (uuids.size() == 0) {
                    hideSpinner(view, null);
                    return;
                }
                queueUpdates(uuids, view);
            }


            @Override
            public void onComplete() {
                hideSpinner(view, device);
            }
        };
    }
}
