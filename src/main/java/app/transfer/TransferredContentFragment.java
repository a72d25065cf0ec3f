/*
 * Launches playback of a transferred recording through the move launcher held by the application
 * object. onCreate either starts the player setup sequence at once or first asks for the
 * external-storage write permission. A successful setup logs the action, stores any resume point,
 * builds the launch intent and starts it with request code 300. When the player reports back,
 * success and cancel both turn recorder support off and remove the fragment.
 */
package app.transfer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.activitylog.ActionLogEntry;
import app.activitylog.ActionLogFactory;
import app.activitylog.ActionLogScheduler;
import app.content2.StorageDirectories;
import app.dialog.RequestPermissionFragment;
import dtcp.player.BaseDtcpPlayerFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.player.DtcpMoveLauncher;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred.TransferredContentData;
import com.draratro.tvsideview.util.ToastUtil;

import download.storage.TransferredContentDao;

import java.util.List;

public class TransferredContentFragment extends BaseDtcpPlayerFragment {

    /**
     * Taken from the application object in onCreate; the cast there requires the application to be
     * that class.
     */
    public DtcpMoveLauncher player;

    /**
     * Used as the "no resume position" marker in launchTransferredPlayer, not as a request code: a
     * position of -1 skips saving.
     */
    public static final int NO_REQUEST_CODE = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = ((TvSideView) activity.getApplication()).getDtcpMoveLauncher();

        // Storage type 0 needs the write permission unless it is already granted or the content is odekake
        if (PermissionUtil.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || ((TransferredContentData) playerData).isOdekake() || ((TransferredContentData) playerData).getStorageType() != 0) {
            // setupCallback is a field initializer, so it is already set when onCreate runs.
            startSequence(setupCallback);
        } else {
            RequestPermissionFragment.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new RequestPermissionFragment.PermissionListener() {
                @Override
                public void onAllowed() {
                    startSequence(setupCallback);
                }

                // Partial grants and cancel start nothing; only onAllowed begins setup and only
                // onDisallowed gives feedback.
                @Override
                public void onSomeAllowed(List<String> results) {
                }

                @Override
                public void onDisallowed() {
                    showStoragePermissionMessage();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void handleResult(Intent data) {
        // Skips all work once the fragment is detached from its activity.
        if (!isAdded()) {
            return;
        }
        // Null comes from createPlayerIntent when the launcher throws ActivityNotFoundException,
        // so the user then sees the MSG_146 toast followed by this one.
        if (data == null) {
            ToastUtil.showToast(activity, R.string.MSG_227, Toast.LENGTH_SHORT);
            return;
        }

        // 300 matches getRequestCode; recorder support is enabled only after the player activity
        // was started and is disabled again in onPlayerSucceeded.
        startActivityForResult(data, 300);
        RecorderSupportManager.getInstance().setSupportEnabled(true);
    }

    @Override
    public void startSequence(PlayerSetupSequence.SuccessCallback callback) {
        // A true isAvailable() blocks setup with a toast.
        if (isAvailable()) {
            ToastUtil.showToast(activity, R.string.MSG_631, Toast.LENGTH_SHORT);
            return;
        }
        int storageType = ((TransferredContentData) playerData).getStorageType();
        // Only storage type 1 is checked for an available volume; type 0 is covered by the
        // permission check in onCreate.
        if (storageType == 1
                && !StorageDirectories.getInstance().isStorageAvailable(activity, storageType)) {
            ToastUtil.showToast(activity, R.string.MSG_774, Toast.LENGTH_SHORT);
            return;
        }
        // Corner content uses its own setup type; everything else uses the plain transfer
        // sequence.
        final PlayerSetupSequence.SetupType type = ((TransferredContentData) playerData).isCornerContent()
                ? PlayerSetupSequence.SetupType.PLAYER_TRANSFER_CORNER
                : PlayerSetupSequence.SetupType.PLAYER_TRANSFER;
        PlayerSetupSequence.start(activity, type, null, callback);
    }

    private final PlayerSetupSequence.SuccessCallback setupCallback = new PlayerSetupSequence.SuccessCallback() {
        @Override
        public void onSuccess() {
            launchTransferredPlayer();
        }
    };

    private void launchTransferredPlayer() {
        // The log entry is only parked as pending here, before the resume point is written and the
        // player is launched.
        ActionLogEntry entry = ActionLogFactory.create(
                ((TransferredContentData) playerData).getServiceId(),
                ((TransferredContentData) playerData).getTitle(),
                ((TransferredContentData) playerData).getContentType(),
                null,
                ActionLogUtil.getOdekakeFormatValue(((TransferredContentData) playerData).isOdekake()));
        ActionLogScheduler.getInstance().setPendingEntry(entry);

        final int position = ((TransferredContentData) playerData).getResumePosition();
        // Example: a resume position of 42000 is written to the DAO under the storage type and
        // content path; -1 writes nothing.
        if (position != NO_REQUEST_CODE) {
            TransferredContentDao dao = new TransferredContentDao(activity);
            dao.saveResumePoint(((TransferredContentData) playerData).getStorageType(), ((TransferredContentData) playerData).getContentPath(), position);
        }
        handleResult(createPlayerIntent());
    }

    private Intent createPlayerIntent() {
        try {
            return player.buildMoveIntent(
                    ((TransferredContentData) playerData).getContentPath(),
                    ((TransferredContentData) playerData).getStorageType(),
                    ((TransferredContentData) playerData).getContentType());
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, R.string.MSG_146, Toast.LENGTH_LONG);
        }
        return null;
    }

    private void showStoragePermissionMessage() {
        // Shows the message only while attached and only when a label for the permission can be
        // resolved; otherwise the denial passes without feedback.
        if (getActivity() != null) {
            final String label = PermissionUtil.getPermissionLabel(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (label != null) {
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.MSG_547, label), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public int getRequestCode() {
        return 300;
    }

    @Override
    public void onPlayerSucceeded() {
        RecorderSupportManager.getInstance().setSupportEnabled(false);
        removeFragment();
    }

    @Override
    public void onPlayerCancelled() {
        // Cancel is handled exactly like success: support off and fragment removed.
        onPlayerSucceeded();
    }
}
