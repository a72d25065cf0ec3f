/*
 * Turns events from a remote-control connection flow into Android dialogs and toasts on a host
 * FragmentActivity, and sends user choices back through a RemoteUiNotificationsResponseInterface
 * listener as typed index or text results. Most methods first check that the activity is not
 * finishing, then move to the UI thread with runOnUiThread before touching any dialog. Five fields
 * hold the latest dialog of each kind. A show method must run before the matching hide, error or
 * loading method can affect anything, and those methods do nothing while the field is null. The
 * code, not the method names, decides which field each method touches: for example, showListDialog
 * builds the progress dialog and hideProgress dismisses the device list.
 */
package com.draratro.tvsideview.widget.remote.ui;

import app.dialog.ConfirmDialog;
import app.dialog.DialogFactory;
import app.dialog.ProgressDialog2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.util.ThemeUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;

import java.util.HashMap;
import java.util.Map;

import pinentry.PinEntryView;

public class RemoteUiDialogController implements RemoteUiNotificationsInterface {

    public static final String TAG = "b";

    /**
     * Host for every dialog and toast. Its isFinishing() state gates all show and hide methods
     * except showInfoDialog, the three reference-clearing methods and postToMainThread.
     */
    public FragmentActivity activity;
    /**
     * Indeterminate dialog built by showListDialog. setLoading changes whether it can be
     * cancelled, showError replaces its text, clearNotices dismisses it and dismissDialogs drops
     * the reference.
     */
    public ProgressDialog2 progressDialog;
    /**
     * Device picker built by showDeviceList and dismissed by hideProgress.
     */
    public AlertDialog listDialog;
    /**
     * PIN entry dialog built by showDismissibleDialog. hideError dismisses it, and hideListDialog
     * drops the reference without dismissing it.
     */
    public AlertDialog viewDialog;
    /**
     * Created on first use by showInputDialog and then reused. showProgress dismisses it but keeps
     * the instance for the next message.
     */
    public ProgressDialog2 messageDialog;
    /**
     * Holds whichever of showDeviceDialog or showConfirmDialog ran last; each call replaces the
     * reference.
     */
    public AlertDialog confirmDialog;
    /**
     * Shared action logger, used only to record how the device error dialog was confirmed.
     */
    public ActionLogManager actionLogger = ActionLogManager.getInstance();

    public RemoteUiDialogController(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
    }

    /**
     * Dismisses the reusable message dialog from showInputDialog, not a progress dialog. The field
     * stays set, so the next showInputDialog shows the same instance again with its original
     * listeners.
     */
    @Override
    public void showProgress() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sets whether the progress dialog from showListDialog can be cancelled; that dialog starts as
     * non-cancelable. Has no effect before showListDialog or after dismissDialogs.
     */
    @Override
    public void setLoading(final boolean mEnable) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setCancelable(mEnable);
                    }
                }
            });
        }
    }

    /**
     * Writes the text into the existing progress dialog in place rather than opening a new dialog.
     * Nothing appears if showListDialog has not run.
     */
    @Override
    public void showError(final String mMessage) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setMessage(mMessage);
                    }
                }
            });
        }
    }

    /**
     * Dismisses the PIN dialog. On Android 13 and later, its dismiss listener then unregisters the
     * back callback and reports Dialog_DISMISS.
     */
    @Override
    public void hideError() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewDialog != null) {
                        viewDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Dismisses the device list. Dismissing does not invoke the cancel listener, and that dialog
     * has no dismiss listener, so the caller's listener gets no result from this path.
     */
    @Override
    public void hideProgress() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listDialog != null) {
                        listDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void showDeviceDialog(final RemoteUiNotificationsResponseInterface mListenerObject, final String mTitle, final String mMessage, final String mPositiveMessage, final String mNegativeMessage, final boolean mCancelable, final String mKey, final String mValue, final DeviceRecord mDevice) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    // Single-entry map pairing mKey with mValue, handed to setMessageWithLinks
                    // together with the message text.
                    Map<String, String> message = new HashMap<>(1);
                    message.put(mKey, mValue);
                    dialog.setMessageWithLinks(mMessage, message);
                    // Each button is added only when its label is non-null. If both are null, the
                    // dialog has no buttons and closes only through a cancel, when mCancelable
                    // allows it, or through a dismissal from code.
                    if (mPositiveMessage != null) {
                        dialog.setPositiveButton(mPositiveMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Reports the choice first, then logs whether the user had tapped
                                // a link in the message before confirming. Logging is skipped when
                                // no device record was passed.
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_POSITIVE, 0);
                                if (mDevice != null) {
                                    if (dialog.isLinkClicked()) {
                                        actionLogger.reportErrorDialog(ActionLogUtil.Placement.CONNECTION_SEQUENCE_LINK_TAPPED, mDevice);
                                    } else {
                                        actionLogger.reportErrorDialog(ActionLogUtil.Placement.CONNECTION_SEQUENCE_NOT_TAPPED, mDevice);
                                    }
                                }
                            }
                        });
                    }
                    if (mNegativeMessage != null) {
                        dialog.setNegativeButton(mNegativeMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_NEGATIVE, 0);
                            }
                        });
                    }
                    // A cancel listener is attached only when the dialog may be cancelled, so
                    // Dialog_CANCEL can only arrive when mCancelable is true.
                    dialog.setCancelable(mCancelable);
                    if (mCancelable) {
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, 0);
                            }
                        });
                    }
                    // The dismiss listener goes on the built dialog and fires on every close, so
                    // each button or cancel result is followed by a separate Dialog_DISMISS with
                    // index 0.
                    confirmDialog = dialog.create();
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_DISMISS, 0);
                        }
                    });
                    confirmDialog.show();
                }
            });
        }
    }

    @Override
    public void showNumberInput(final RemoteUiNotificationsResponseInterface mListenerObject, final String mTitle, final int mInputType, final int mMaxLength, final int mMinLength, final boolean mCancelable) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialogFragment.ButtonListener listener = new MessageDialogFragment.ButtonListener() {
                        @Override
                        public void onPositive() {
                            if (mListenerObject != null) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_POSITIVE, 0);
                            }
                        }

                        @Override
                        public void onNegative() {
                            if (mListenerObject != null) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_NEGATIVE, 0);
                            }
                        }

                        @Override
                        public void onNeutral() {
                            if (mListenerObject != null) {
                                // The neutral button maps to PlayerDialog_NEUTRAL rather than a
                                // Dialog_ type.
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.PlayerDialog_NEUTRAL, 0);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (mListenerObject != null) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, 0);
                            }
                        }
                    };
                    // The minimum length is passed before the maximum, the reverse of this
                    // method's own parameter order.
                    MessageDialogFragment.showTextWithButtons(activity, mTitle, mInputType, mMinLength, mMaxLength, listener, mCancelable);
                }
            });
        }
    }

    @Override
    public void showDismissibleDialog(final RemoteUiNotificationsResponseInterface mListenerObject, final String mMessage) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final PinEntryView pinEntryView;
                    // With a recognised activity theme, the view is built with the two-argument
                    // constructor and a fixed resource id; otherwise it uses the single-argument
                    // constructor.
                    if (ThemeUtil.isKnownActivityTheme(activity)) {
                        pinEntryView = new PinEntryView(activity, 2131492900);
                    } else {
                        pinEntryView = new PinEntryView(activity);
                    }
                    Resources res = activity.getResources();
                    pinEntryView.setListener(new PinEntryView.PinListener() {
                        @Override
                        public void onSubmit(String pin) {
                            mListenerObject.onTextResult(RemoteUiNotificationsResponseInterface.Type.Dialog_POSITIVE, pin);
                        }
                    });
                    // Padding order is left, top, right, bottom, taken from four dimension
                    // resources. The int cast truncates each value to whole pixels.
                    pinEntryView.setPadding((int) res.getDimension(R.dimen.remote_ui_dialog_controller_dimen2), (int) res.getDimension(R.dimen.remote_ui_dialog_controller_dimen4),
                            (int) res.getDimension(R.dimen.remote_ui_dialog_controller_dimen3), (int) res.getDimension(R.dimen.remote_ui_dialog_controller_dimen1));
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setInverseBackgroundForced(true);
                    viewDialog = dialog.create();
                    viewDialog.setView(pinEntryView);
                    // Reports Dialog_DISMISS with index 0 whenever the dialog closes; on Android
                    // 13 and later the listener set below replaces this one.
                    viewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_DISMISS, 0);
                        }
                    });
                    // The dialog is not cancelable, so back presses and outside touches do not
                    // close it by themselves. Every key event, both down and up, goes to the
                    // listener as Dialog_CANCEL with its key code, and the listener's boolean
                    // return decides whether the event is consumed.
                    viewDialog.setCancelable(false);
                    viewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, keyCode);
                        }
                    });
                    // On Android 13 and later, a back callback reports Dialog_CANCEL with
                    // KEYCODE_BACK. A dialog keeps only one dismiss listener, so the one set here
                    // replaces the earlier one: it unregisters the callback and then reports
                    // Dialog_DISMISS.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        final OnBackInvokedCallback callback = new OnBackInvokedCallback() {
                            @Override
                            public void onBackInvoked() {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, KeyEvent.KEYCODE_BACK);
                            }
                        };
                        viewDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                                callback
                        );
                        viewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((AlertDialog) dialog).getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_DISMISS, 0);
                            }
                        });
                    }
                    viewDialog.show();
                    pinEntryView.startPolling();
                    // Window attributes are changed after show(), so the dialog spans the full
                    // width and its height fits the PIN view.
                    WindowManager.LayoutParams params = viewDialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.FILL_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    viewDialog.getWindow().setAttributes(params);
                }
            });
        }
    }

    /**
     * Runs on the calling thread with no finishing check, unlike the other show methods. The
     * entered code is forwarded as onTextResult(CHANNEL_NUM_EDITED, zipCode), and a null listener
     * drops it.
     */
    @Override
    public void showInfoDialog(final RemoteUiNotificationsResponseInterface mListenerObject) {
        ChannelsUtils.showZipcodeDialog(activity, "", activity.getString(R.string.zip_code_invalid), new ChannelsUtils.ZipcodeInputCallback() {
            @Override
            public void onZipcodeEntered(String zipCode) {
                if (mListenerObject != null) {
                    mListenerObject.onTextResult(RemoteUiNotificationsResponseInterface.Type.CHANNEL_NUM_EDITED, zipCode);
                }
            }
        });
    }

    /**
     * Plain AlertDialog with the same button, cancel and dismiss mapping as showDeviceDialog, and
     * no action logging.
     */
    @Override
    public void showConfirmDialog(final RemoteUiNotificationsResponseInterface mListenerObject, final String mTitle, final String mMessage, final String mPositiveMessage, final String mNegativeMessage, final boolean mCancelable) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(mMessage);
                    if (mPositiveMessage != null) {
                        dialog.setPositiveButton(mPositiveMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_POSITIVE, 0);
                            }
                        });
                    }
                    if (mNegativeMessage != null) {
                        dialog.setNegativeButton(mNegativeMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_NEGATIVE, 0);
                            }
                        });
                    }
                    dialog.setCancelable(mCancelable);
                    if (mCancelable) {
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, 0);
                            }
                        });
                    }
                    // AlertDialog buttons close the dialog after their click handler runs. So
                    // tapping the positive button delivers Dialog_POSITIVE and then
                    // Dialog_DISMISS. Pressing back on a cancelable dialog delivers Dialog_CANCEL
                    // and then Dialog_DISMISS, all with index 0.
                    confirmDialog = dialog.create();
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_DISMISS, 0);
                        }
                    });

                    confirmDialog.show();
                }
            });
        }
    }

    /**
     * Builds a new indeterminate progress dialog with mTitle as its message and stores it in
     * progressDialog. Any earlier reference is replaced without being dismissed.
     */
    @Override
    public void showListDialog(final RemoteUiNotificationsResponseInterface mListenerObject, final String mTitle) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog2(activity);
                    progressDialog.setMessage(mTitle);
                    progressDialog.setIndeterminate(true);
                    // Every key event is forwarded as Dialog_CANCEL with its key code; returning
                    // true from the listener consumes the key.
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, keyCode);
                        }
                    });
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        final OnBackInvokedCallback callback = new OnBackInvokedCallback() {
                            @Override
                            public void onBackInvoked() {
                                mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, KeyEvent.KEYCODE_BACK);
                            }
                        };
                        progressDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                                callback
                        );
                        // The dismiss listener captures this exact instance, because by the time
                        // it closes progressDialog may already point at a newer dialog or be null
                        // after dismissDialogs.
                        final ProgressDialog2 shownDialog = progressDialog;
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                shownDialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
                            }
                        });
                    }
                    // Starts as non-cancelable; a later setLoading(true) can allow cancelling.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Shows the caller's adapter in a ListView inside a titled dialog. Tapping a row reports
     * ListDialog_ITEM with its zero-based position and leaves the dialog open; for example, the
     * third row reports 2.
     */
    @Override
    public void showDeviceList(final RemoteUiNotificationsResponseInterface mListenerObject, final String mTitle, final String mMessage, final String mCancelMessage, final ArrayAdapter<SelectDeviceSequence.DeviceItem> mDevicesList) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.remote_ui_dialog_controller_layout2, null);
                    ListView listView = (ListView) view.findViewById(R.id.list_view_2a7);
                    listView.setAdapter(mDevicesList);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.ListDialog_ITEM, position);
                        }
                    });
                    dialog.setView(view);
                    dialog.setTitle(mTitle);
                    if (mMessage != null) {
                        dialog.setMessage(mMessage);
                    }
                    // The negative button, back press and outside touch all report Dialog_CANCEL
                    // with index 0. The button does so through its click handler, the other two
                    // through the cancel listener.
                    dialog.setNegativeButton(mCancelMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, 0);
                        }
                    });
                    dialog.setCancelable(true);
                    listDialog = dialog.create();
                    listDialog.setCanceledOnTouchOutside(true);
                    listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, 0);
                        }
                    });
                    listDialog.show();
                }
            });
        }
    }

    @Override
    public void showInputDialog(final RemoteUiNotificationsResponseInterface mListenerObject, final String mMessage) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built once and reused for later messages
                    if (messageDialog == null) {
                        messageDialog = DialogFactory.create(activity);
                        // Back may cancel the dialog, but a touch outside it does not.
                        messageDialog.setCancelable(true);
                        messageDialog.setCanceledOnTouchOutside(false);
                        // Key and back listeners are attached only when the dialog is created, so
                        // they keep calling the listener from the first call. Later calls only
                        // change the message text and show the dialog again.
                        messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, keyCode);
                            }
                        });
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            final OnBackInvokedCallback callback = new OnBackInvokedCallback() {
                                @Override
                                public void onBackInvoked() {
                                    mListenerObject.onIndexResult(RemoteUiNotificationsResponseInterface.Type.Dialog_CANCEL, KeyEvent.KEYCODE_BACK);
                                }
                            };
                            messageDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                                    callback
                            );
                            // This listener only unregisters the back callback; dismissal of this
                            // dialog is not reported to the listener.
                            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    messageDialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
                                }
                            });
                        }
                    }
                    messageDialog.setMessage(mMessage);
                    messageDialog.show();
                }
            });
        }
    }

    /**
     * Short toast through ToastUtil; it does not touch any dialog field.
     */
    @Override
    public void showMessage(final String mMessage) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity, mMessage, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Same as showMessage but with the long toast duration.
     */
    @Override
    public void showNotice(final String mMessage) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity, mMessage, Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Dismisses the progress dialog only while it is showing. The reference stays in place, so
     * setLoading and showError still reach the same instance afterwards.
     */
    @Override
    public void clearNotices() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Only clears the progress reference, and a dialog still on screen stays up. After this,
     * clearNotices, setLoading and showError do nothing until showListDialog builds a new one.
     */
    @Override
    public void dismissDialogs() {
        progressDialog = null;
    }

    /**
     * Finishes the host activity, after which every isFinishing guard in this class skips its
     * work.
     */
    @Override
    public void hideInputDialog() {
        activity.finish();
    }

    /**
     * Clears the PIN dialog reference without dismissing it, after which hideError does nothing.
     */
    @Override
    public void hideListDialog() {
        viewDialog = null;
    }

    /**
     * Runs the task on the UI thread with no finishing check. It runs at once if the caller is
     * already on that thread; otherwise it is queued.
     */
    @Override
    public void postToMainThread(final Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
