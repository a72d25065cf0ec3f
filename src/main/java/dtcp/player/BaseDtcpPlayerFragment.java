/*
 * Base for fragments that start a player flow and report its outcome. addPlayerFragment picks the
 * concrete fragment from the runtime type of the data, stores the data in the fragment arguments
 * and adds the fragment without a container view; onCreate later reads the activity and that data
 * back. onActivityResult forwards only results whose request code matches getRequestCode,
 * splitting them into cancel and success callbacks. activity and playerData stay null until
 * onCreate has run.
 */
package dtcp.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.DtcpPlayerData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording.RecStreamingData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune.TuneStreamingData;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred.TransferredContentData;

import app.content2.DownloadCanceller;
import app.recording.streaming.RecordedStreamingFragment;
import app.transfer.TransferredContentFragment;
import app.tvplayer.stream.TvStreamingFragment;

public abstract class BaseDtcpPlayerFragment extends Fragment {
    public static final String TAG = "a";

    /**
     * Bundle key shared by addPlayerFragment, which writes the data, and onCreate, which reads it
     * back.
     */
    public static final String ARG_DATA_KEY = "ARG_DTCPPLAYER_DATA";

    /**
     * Candidate request codes; onActivityResult compares each incoming code against whatever a
     * subclass returns from getRequestCode.
     */
    public static final int REQUEST_CODE_PRIMARY = 100;
    public static final int REQUEST_CODE_SECONDARY = 200;
    public static final int REQUEST_CODE_TERTIARY = 300;

    public FragmentActivity activity;
    public DtcpPlayerData playerData;

    /**
     * Any other data type, including null because instanceof is false for null, throws
     * IllegalArgumentException before any transaction is begun.
     */
    public static void addPlayerFragment(FragmentActivity activity, DtcpPlayerData data) {
        Fragment f;
        if (data instanceof RecStreamingData) {
            f = new RecordedStreamingFragment();
        } else if (data instanceof TuneStreamingData) {
            f = new TvStreamingFragment();
        } else if (data instanceof TransferredContentData) {
            f = new TransferredContentFragment();
        } else {
            throw new IllegalArgumentException();
        }
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA_KEY, data);
        f.setArguments(args);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, at the cost that the add can be lost if that saved state is restored.
        activity.getSupportFragmentManager().beginTransaction()
            .add(f, null)
            .commitAllowingStateLoss();
    }

    public void removeFragment() {
        // Returns without doing anything when the fragment is not attached to a fragment manager.
        if (getFragmentManager() == null) {
            return;
        }
        getFragmentManager().beginTransaction()
            .remove(this)
            .commitAllowingStateLoss();
    }

    public abstract int getRequestCode();

    public boolean isAvailable() {
        // Depends on activity, which is only assigned in onCreate.
        return DownloadCanceller.getInstance(activity).isSessionActive();
    }

    public abstract void onPlayerSucceeded();

    public abstract void onPlayerCancelled();

    public abstract void handleResult(Intent data);

    public abstract void startSequence(PlayerSetupSequence.SuccessCallback successCallback);

    public void registerListener(RecorderSupportManager.OnFinishListener listener) {
        // The shared manager is initialized with the application context, not the activity, and
        // only when it has no context yet; the listener is then registered through whenUnlocked.
        if (!RecorderSupportManager.getInstance().hasContext()) {
            RecorderSupportManager.getInstance().initialize(activity.getApplicationContext());
        }
        RecorderSupportManager.getInstance().whenUnlocked(listener);
    }

    // -- Lifecycle
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are dropped after the super call has seen them.
        if (getRequestCode() != requestCode) {
            return;
        }
        // Only RESULT_CANCELED counts as a cancel; RESULT_OK and any custom result code go to
        // onPlayerSucceeded. handleResult is not called from this method.
        if (resultCode == Activity.RESULT_CANCELED) {
            onPlayerCancelled();
        } else {
            onPlayerSucceeded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // getArguments is used without a null check, which holds for fragments created through
        // addPlayerFragment since it always sets arguments.
        playerData = getArguments().getParcelable(ARG_DATA_KEY);
    }
}
