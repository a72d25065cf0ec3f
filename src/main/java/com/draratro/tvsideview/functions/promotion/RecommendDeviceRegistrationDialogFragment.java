/*
 * Builds a dialog that suggests registering a device, with the device's icon, name and subtitle, a
 * register button and a later button. The device travels through the fragment arguments.
 * newInstance stores it as a parcelable, and onCreateDialog reads it back into the device field
 * before it inflates and binds the layout. Every bind method relies on that field being set first.
 * Click handling goes to separate listener objects that receive this fragment, and
 * showErrorMessage and unregister are package-level hooks for them. The dialog's place in the
 * display sequence comes from getPriority in the SequencedDialogFragment base.
 */
package com.draratro.tvsideview.functions.promotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.functions.settings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.SequencedDialogFragment;

public class RecommendDeviceRegistrationDialogFragment extends SequencedDialogFragment {

    static final String TAG = RecommendDeviceRegistrationDialogFragment.class.getSimpleName();

    private static final String ARG_DEVICE = "device";

    /**
     * Null until onCreateDialog runs, so it must not be read before the dialog is created.
     */
    DeviceRecord device;

    /**
     * Use this factory rather than the constructor. The device lives in the arguments bundle,
     * which the framework restores when it recreates the fragment, while a field set directly
     * would be lost.
     */
    public static RecommendDeviceRegistrationDialogFragment newInstance(DeviceRecord device) {
        RecommendDeviceRegistrationDialogFragment instance = new RecommendDeviceRegistrationDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, device);
        instance.setArguments(args);
        return instance;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run before bindViews, because bindImage, bindTitle and bindSubtitle all
        // dereference device.
        device = getArguments().getParcelable(ARG_DEVICE);
        ActionLogger.getInstance().logScreen(ActionLogUtil.ScreenId.SCREEN_DEVICE_REGISTRATION_DIALOG);
        View view = inflateView();
        bindViews(view);
        return buildDialog(view);
    }

    @Override
    protected int getPriority() {
        return 400;
    }

    private View inflateView() {
        // The layout is inflated with no parent because the view is handed to
        // AlertDialog.Builder.setView, not attached to a container.
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.unregister_device_dialog, null);
    }

    private void bindViews(View view) {
        bindImage(view);
        bindTitle(view);
        bindSubtitle(view);
    }

    private void bindImage(View view) {
        ImageView imageView = (ImageView) view.findViewById(com.draratro.beamly.R.id.list_item_image_left);
        // The loader returns a drawable that is shown at once. It is also given a
        // DeviceIconCallback that holds this fragment.
        Drawable drawable = DeviceIconLoader.load(getActivity(), device, new DeviceIconCallback(this));
        imageView.setImageDrawable(drawable);
        imageView.setOnClickListener(new ImageClickListener(this));
    }

    private void bindTitle(View view) {
        TextView title = (TextView) view.findViewById(com.draratro.beamly.R.id.list_item_text_1);

        // Dedicated IR devices show their client-side alias as the title. Every other client type
        // shows the server-side alias.
        if (device.getClientType().equals(ClientType.DEDICATED_IR)) {
            title.setText(device.getClientSideAliasName());
        } else {
            title.setText(device.getServerSideAliasName());
        }
    }

    private void bindSubtitle(View view) {
        TextView subtitle = (TextView) view.findViewById(com.draratro.beamly.R.id.list_item_text_2);
        // The subtitle uses the helper's display name when it is non-empty, otherwise the IR
        // manufacturer name for dedicated IR devices, otherwise it is hidden. For example, a
        // non-IR device with an empty display name shows no subtitle line at all.
        if (!TextUtils.isEmpty(DeviceRecordHelper.getDisplayName(device))) {
            subtitle.setText(DeviceRecordHelper.getDisplayName(device));
        } else if (ClientType.DEDICATED_IR.equals(device.getClientType())) {
            subtitle.setText(device.getIrDeviceManufacturerName());
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    private Dialog buildDialog(View view) {
        // The checkbox from the inflated layout is passed to the negative listener, which gives
        // the later button access to it.
        CheckBox checkBox = (CheckBox) view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_DEVICE, createPositiveListener());
        b.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_LATER, new NegativeClickListener(this, checkBox));
        b.setView(view);
        // create() only builds the dialog; the fragment displays it when it is shown.
        return b.create();
    }

    private DialogInterface.OnClickListener createPositiveListener() {
        return new PositiveClickListener(this);
    }

    /**
     * Formats the title string resource with the numeric code as its argument and shows a separate
     * one-button alert. It needs an attached activity because it calls getActivity and getString.
     */
    final void showErrorMessage(int title, int code) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(getString(title, code));
        b.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        b.show();
    }

    final void unregister() {
        // Only the device UUID and the context at call time go to UnregisterTask. The task itself
        // never receives the fragment.
        new UnregisterTask(getContext()).execute(device.getUuid());
    }
}
