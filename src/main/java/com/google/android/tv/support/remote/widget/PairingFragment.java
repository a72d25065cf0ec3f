/*
 * Collects a pairing PIN and reports the outcome to the host activity, which must implement
 * Listener. OK hides the keyboard, locks the field and button, and passes the typed text on.
 * Cancel, and also any pause, reports cancellation. Resuming clears the field, and the soft
 * keyboard is forced up on attach.
 */
package com.google.android.tv.support.remote.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.tv.support.remote.R;

/**
 * UI that lets the user enter the pairing PIN
 */
public class PairingFragment extends Fragment {
    private static final String TAG = "ATVRemote.PairingFragment";
    private static final boolean DEBUG = false;

    /**
     * Interface that must be implemented by Activities that contain this Fragment
     */
    public interface Listener {
        public void onPairingCancelled();
        public void onPairingCompleted(String pin);
    }

    Listener mListener;

    private View mPairingView;
    private Button mCancel;
    Button mOk;
    EditText mPin;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without Listener fails here, and the exception is rethrown with the
            // activity's name.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPairingListener");
        }
        // Runs after super.onAttach, so getActivity already returns the activity used to reach the
        // input method service.
        showKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPairingView = inflater.inflate(R.layout.fragment_pairing, container, false);
        mPin = (EditText) mPairingView.findViewById(R.id.pairing_pin);
        mCancel = (Button) mPairingView.findViewById(R.id.pairing_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                mListener.onPairingCancelled();
            }
        });

        mOk = (Button) mPairingView.findViewById(R.id.pairing_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Disabling both stops a second submission; nothing in this class enables them
                // again.
                mOk.setEnabled(false);
                mPin.setEnabled(false);
                // The text is passed unchecked, so it may be empty.
                mListener.onPairingCompleted(mPin.getText().toString());
            }
        });
        return mPairingView;
    }

    @Override
    public void onPause() {
        // After the base pause, the host always receives onPairingCancelled, even if OK or Cancel
        // was already pressed.
        super.onPause();

        // Kill pairing on pause
        mListener.onPairingCancelled();
    }

    @Override
    public void onResume() {
        // The field is cleared but keeps its enabled state, so it stays disabled after an OK
        // press.
        super.onResume();
        // Clear out the old PIN on resume
        mPin.setText("");
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard state; with HIDE_IMPLICIT_ONLY it hides only a
        // keyboard that was not shown explicitly.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard up until it is dismissed explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
