/*
 * Shows a confirmation dialog about one device record, filling a shared layout with the device's
 * icon, a name line and a type line, and leaving the texts, buttons and checkbox to subclasses.
 * onCreateDialog reads the record from the fragment arguments first, and only then binds views and
 * builds the dialog, because every bind step reads deviceRecord. Subclasses supply the resource
 * ids and visibility flags through abstract getters and handle the button clicks. They can read
 * the checkbox field from their click handlers once the dialog has been built.
 */
package devicedialog;

import app.dialog.QueuedDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.ui.DeviceIconCache;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.util.BitmapUtils;

/**
 * Base class for device dialogs that are queued, which subclasses must complete with texts, flags
 * and click handlers.
 */
public abstract class DeviceDialogFragment extends QueuedDialogFragment {

    /**
     * Bundle key shared by putDeviceArguments, which writes the record, and onCreateDialog, which
     * reads it back.
     */
    public static final String ARG_DEVICE = "device";

    /**
     * Set in onCreateDialog before any view is bound. It stays null until then.
     */
    public DeviceRecord deviceRecord;

    /**
     * Assigned in buildDialog, so subclass click handlers can ask whether it is checked. It is
     * hidden when not wanted, never left null.
     */
    public CheckBox checkBox;

    public abstract boolean isCheckBoxVisible();

    public abstract boolean hasNegativeButton();

    public abstract int getTitleResId();

    /**
     * Return -1 to hide the description line, as buildDialog checks for that value.
     */
    public abstract int getDescriptionResId();

    public abstract int getPositiveButtonResId();

    public abstract void onNegativeClick(DialogInterface dialog, int which);

    public abstract void onPositiveClick(DialogInterface dialogInterface, int which);

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before bindViews, because the bind methods and the abstract getters all read
        // deviceRecord.
        deviceRecord = getArguments().getParcelable(ARG_DEVICE);
        View contentView = createContentView();
        bindViews(contentView);
        return buildDialog(contentView);
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, because the view is handed to the AlertDialog through setView.
        return inflater.inflate(R.layout.layout_fragment_dialog_device_remove, null);
    }

    /**
     * Fills the three device-specific parts of the layout, in the order icon, model name, type
     * name.
     */
    public final void bindViews(@NonNull View contentView) {
        bindIcon(contentView);
        bindModelName(contentView);
        bindTypeName(contentView);
    }

    public final void bindIcon(View contentView) {
        ImageView iconView = contentView.findViewById(R.id.FragmentDialog_Icon);

        // The callback does nothing with a drawable that arrives later, so the icon shown is
        // whatever getDeviceIcon returns now.
        BitmapUtils.DrawableCallback drawableCallback = new BitmapUtils.DrawableCallback() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
            }
        };

        iconView.setImageDrawable(DeviceIconCache.getDeviceIcon(getActivity(), deviceRecord, drawableCallback));
    }

    public final void bindModelName(View contentView) {
        TextView modelNameView = contentView.findViewById(R.id.FragmentDialogDeviceRemove_DeviceModelName);

        // Dedicated IR records show their client alias, and all other client types show the server
        // alias.
        if (deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
            modelNameView.setText(deviceRecord.getClientAliasName());
        } else {
            modelNameView.setText(deviceRecord.getServerAliasName());
        }
    }

    public final void bindTypeName(View contentView) {
        TextView deviceTypeNameView = contentView.findViewById(R.id.FragmentDialogDeviceRemove_DeviceTypeName);

        // Order of preference: a non-empty server URL wins, so an IR record that has a URL still
        // shows the URL. Otherwise IR records show the manufacturer, and any other record hides
        // the line.
        if (!TextUtils.isEmpty(DeviceRecordUtils.getServerUrl(deviceRecord))) {
            deviceTypeNameView.setText(DeviceRecordUtils.getServerUrl(deviceRecord));
        } else if (ClientType.DEDICATED_IR.equals(deviceRecord.getClientType())) {
            deviceTypeNameView.setText(deviceRecord.getIrDeviceManufacturerName());
        } else {
            deviceTypeNameView.setVisibility(View.GONE);
        }
    }

    public final Dialog buildDialog(View contentView) {
        TextView titleView = contentView.findViewById(R.id.FragmentDialogDeviceRemove_Title);
        titleView.setText(getTitleResId());

        TextView description = contentView.findViewById(R.id.FragmentDialogDeviceRemove_Description);
        int descriptionResId = getDescriptionResId();
        // -1 is the marker for "no description", and it hides the view instead of passing -1 to
        // setText.
        if (descriptionResId == -1) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(descriptionResId);
        }

        checkBox = contentView.findViewById(R.id.FragmentDialogDeviceRemove_CheckBox);
        if (!isCheckBoxVisible()) {
            checkBox.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The positive button is always added and hands its clicks to the subclass.
        builder.setPositiveButton(getPositiveButtonResId(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                onPositiveClick(dialogInterface, which);
            }
        });

        // The negative button, labelled from a fixed string resource, is added only when the
        // subclass asks for it.
        if (hasNegativeButton()) {
            builder.setNegativeButton(R.string.IDMR_TEXT_NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    onNegativeClick(dialogInterface, which);
                }
            });
        }

        builder.setView(contentView);

        // create() builds the dialog without displaying it, so the fragment shows and manages it.
        return builder.create();
    }

    /**
     * Stores the record under ARG_DEVICE, where onCreateDialog expects to find it. It replaces any
     * arguments the fragment already had.
     */
    public static void putDeviceArguments(DialogFragment dialogFragment, DeviceRecord deviceRecord) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_DEVICE, deviceRecord);
        dialogFragment.setArguments(bundle);
    }
}
