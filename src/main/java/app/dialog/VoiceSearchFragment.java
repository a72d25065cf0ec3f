/*
 * Runs the platform speech recognizer from a headless fragment and hands one recognized string, or
 * null on any failure or cancel, to a VoiceResultListener. The static show methods add a new
 * instance with the listener and options held in plain fields. On first creation, onCreate checks
 * that a recognizer exists; if none does, it shows a MarketLinkDialog and reports null, otherwise
 * it starts the recognizer for a result. onActivityResult reports the first match directly, or
 * shows an AlertDialog of candidates whose dismissal removes the fragment. An instance recreated
 * through the no-argument constructor has a null listener and default options.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class VoiceSearchFragment extends Fragment implements OnDismissListener {

    public static final String TAG                    = "l";

    /**
     * Saved as true when the choice dialog was showing at save time.
     */
    public static final String KEY_HAS_RESULT        = "has_result";

    /**
     * Passed as-is to MarketLinkDialog.showFor when no recognizer activity is found.
     */
    public static final String GOOGLE_VOICE_SEARCH_TAG = "com.google.android.voicesearch.x";

    /**
     * Holds the choice dialog; it stays null until more than one result must be offered.
     */
    public AlertDialog dialog;

    /**
     * onActivityResult does not check this code; it handles every result it receives.
     */
    public static final int REQUEST_CODE_SPEECH      = 0;

    public interface VoiceResultListener {
        public void onVoiceRecognized(String searchString);
    }

    public VoiceResultListener listener;

    /**
     * When true, the first recognition result is taken even when there are several.
     */
    public boolean skipChoice;
    public String prompt = null;

    public VoiceSearchFragment() {
        // for fragment support
    }

    public VoiceSearchFragment(VoiceResultListener listener, boolean skipChoice) {
        this.listener = listener;
        this.skipChoice = skipChoice;


    }

    public VoiceSearchFragment(VoiceResultListener listener, boolean skipChoice, String prompt) {
        this.prompt = prompt;
        this.listener = listener;
        this.skipChoice = skipChoice;


    }

    private void dismissSelf(){
        // A repeated call, or a call after removal, does nothing.
        if (!isAdded()) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * show dialog. If no app for voice recog installed, listener is called with
     * null.
     * 
     * @param fm
     *            FragmentManager
     * @param listener
     *            {@link VoiceResultListener}
     */
    public static void show(FragmentManager fm, VoiceResultListener listener) {
        // commit throws IllegalStateException once the fragment manager has saved state; that case
        // is reported as a null result.
        try {
            VoiceSearchFragment fragment = new VoiceSearchFragment(listener, false);
            fm.beginTransaction().add(fragment, null).commit();
        } catch  (IllegalStateException e) {
            listener.onVoiceRecognized(null);
        }
    }

    /**
     * show voice recog directly
     * 
     * @param fm
     *            FragmentManager
     * @param listener
     *            {@link VoiceResultListener}
     */
    public static void showWithoutChoice(FragmentManager fm,
            VoiceResultListener listener) {
        try {
            VoiceSearchFragment fragment = new VoiceSearchFragment(listener, true);
            fm.beginTransaction().add(fragment, null).commit();
        } catch  (IllegalStateException e) {
            listener.onVoiceRecognized(null);
        }
    }

    /**
     * show voice recog directly with a prompt text
     *
     * @param fragmentManager
     *            FragmentManager
     * @param listener
     *            {@link VoiceResultListener}
     * @param prompt
     *            text shown in the recognizer
     */
    public static void showWithPrompt(FragmentManager fragmentManager, VoiceResultListener listener, String prompt)
    {
        try {
            VoiceSearchFragment fragment = new VoiceSearchFragment(listener, true, prompt);
            fragmentManager.beginTransaction().add(fragment, null).commit();
        } catch  (IllegalStateException e) {
            listener.onVoiceRecognized(null);
        }
    }

    public final boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A recreated instance has no listener, so it only removes itself.
        if (listener == null) {
            dismissSelf();
            return;
        }

        // A cancelled or failed recognition is reported as null.
        if (resultCode != Activity.RESULT_OK) {
            listener.onVoiceRecognized(null);
            dismissSelf();
            return;
        }

        // handle data
        final ArrayList<String> results = data
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        // For example, results ["a","b"] show the choice dialog, or report "a" when skipChoice is
        // set; an empty list reports null.
        int size = results.size();
        if (size > 0) {
            if (size == 1 || skipChoice) {
                listener.onVoiceRecognized(results.get(0));
                dismissSelf();
            } else {
                // show choice dialog
                CharSequence[] items = new CharSequence[size];
                for (int i = 0; i < size; i++) {
                    items[i] = results.get(i);
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.voice_search_title);
                builder.setNegativeButton(R.string.dialog_cancel_label, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports null; the dialog then dismisses, and onDismiss removes the
                        // fragment.
                        listener.onVoiceRecognized(null);
                    }
                });
                builder.setItems(items, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes items, which mirrors results one to one.
                        listener.onVoiceRecognized(results.get(which));
                    }
                });
                dialog = builder.create();
                dialog.setOnDismissListener(this);
                // Back or an outside touch reports null; the dismiss listener then removes the
                // fragment.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onVoiceRecognized(null);
                    }
                });
                dialog.show();
            }
        } else {
            listener.onVoiceRecognized(null);
            dismissSelf();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; a restored instance never restarts the recognizer.
        if (savedInstanceState == null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (list == null || list.size() == 0) {
                MarketLinkDialog.showFor(getFragmentManager(), GOOGLE_VOICE_SEARCH_TAG);
                listener.onVoiceRecognized(null);
                dismissSelf();
                return;
            }
            // Specify the recognition model.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // An absent prompt is sent as an empty string.
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt == null ? "" : prompt);
            try {
                startActivityForResult(intent, REQUEST_CODE_SPEECH);
            } catch (ActivityNotFoundException e) {
                listener.onVoiceRecognized(null);
                dismissSelf();
            }
        } else {
            // A choice dialog showing at save time is not rebuilt, so the fragment removes itself;
            // otherwise it stays to receive the recognizer's result.
            if (savedInstanceState.getBoolean(KEY_HAS_RESULT)) {
                dismissSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog triggers onDismiss, and dismissSelf returns early if the fragment
        // is no longer added.
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissSelf();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records only whether the choice dialog is up; the recognition results themselves are not
        // saved.
        outState.putBoolean(KEY_HAS_RESULT, isDialogShowing());
    }

    public static VoiceResultListener getListener(VoiceSearchFragment fragment) {
        return fragment.listener;
    }

}
