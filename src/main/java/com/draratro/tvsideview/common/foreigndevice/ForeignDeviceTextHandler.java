/*
 * Mirrors what the user types into an EditText onto a foreign device through ForeignDeviceClient,
 * sending only the difference from the last text as deletes followed by appended characters. The
 * delete and space keys are sent directly from onKey and briefly shown as the label DEL or SPACE;
 * a force-display flag keeps the text watcher from treating that label as typed input. After a
 * send, a fade-out animation runs on the view and its end clears the field, and clearText sets a
 * one-shot flag so the change caused by emptying the field is not forwarded. The editor action
 * sends enter and also clears.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.DevLog;

public class ForeignDeviceTextHandler implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {
    static final String TAG = ForeignDeviceTextHandler.class.getSimpleName();
    private Context mContext = null;
    private ForeignDeviceClient mClient = null;
    private EditText mBtvText = null;
    private Animation mBtvAnimation = null;
    /**
     * True while the field shows a DEL or SPACE label instead of user text; set by forceDisplay
     * and reset by clearText.
     */
    private boolean mForceDisplay = false;
    /**
     * Set by clearText so that the change event from emptying the field is consumed once instead
     * of being diffed and sent to the device.
     */
    private boolean mIgnoreClear = false;
    /**
     * The user text already mirrored to the device, used as the base of the diff in onTextChanged.
     */
    private String lastString = "";

    public ForeignDeviceTextHandler(Context context, ForeignDeviceClient client) {
        mContext = context;
        mClient = client;
    }

    public void setBtvText(EditText view, Animation btvAnimation) {
        mBtvText = view;
        mBtvAnimation = btvAnimation;
    }

    @Override
    public void afterTextChanged(Editable s) {
        DevLog.debug(TAG, "afterTextChanged: " + s.toString());
        // A DEL or SPACE label is not user text, so lastString keeps the text from before the
        // label.
        if (!mForceDisplay)
            lastString = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        DevLog.debug(TAG, "beforeTextChanged: " + s);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        DevLog.debug(TAG, "onTextChanged: " + s);

        if (mClient == null) {
            DevLog.error(TAG, "Client is null");
        } else if(mIgnoreClear) {
            DevLog.warn(TAG, "ignore clear flag set");
            // The flag covers only this one change event, so it is cleared as soon as it is used.
            mIgnoreClear = false;
        } else if(mForceDisplay) {
            DevLog.warn(TAG, "force display flag set");
        } else {
            DevLog.info(TAG, "[DEBUG] appside: " + s);
            DevLog.info(TAG, "[DEBUG] len: " + s.length());
            DevLog.info(TAG, "[DEBUG] lastString: " + lastString + "(" + lastString.length() + ")");

            String newString = s.toString();

            DevLog.info(TAG, "[DEBUG] newString: " + newString + "(" + newString.length() + ")");

            // Example: lastString "hello" and newString "help" share "hel", so matching is 3; two
            // deletes remove "lo", then "p" is sent.
            int matching = getMatchingCharacterLength(lastString, newString);

            DevLog.debug(TAG, "matching = " + matching);

            // Deletes go out before the new text so the device drops the old tail before the
            // replacement is appended.
            if (matching < lastString.length()) {
                for (int i = 0; i < lastString.length() - matching; i++) {
                    mClient.sendDelete();
                }
            }
            if (matching < newString.length()) {
                mClient.sendText(newString.substring(matching));
            }
            // An emptied field starts no fade-out.
            if (s.length() > 0) {
                startFadeOut();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        DevLog.debug(TAG, "onEditorAction");

        if (mClient == null) {
            DevLog.error(TAG, "Client is null");
        } else {
            mClient.sendEnter();
            clearText();
        }

        // Returning false leaves the editor's own handling of the action in place.
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        DevLog.debug(TAG, "onKey: " + event);

        if (mClient == null) {
            DevLog.error(TAG, "Client is null");
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Only the key-down sends, but both down and up are reported handled so the view
                // does not also process this key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mClient.sendDelete();
                    forceDisplay("DEL");
                    startFadeOut();
                }
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mClient.sendText(" ");
                    forceDisplay("SPACE");
                    startFadeOut();
                }
                handled = true;
            } else if (mForceDisplay) {
                DevLog.warn(TAG, "some other key, clear text");
                clearText();
            }
        }

        return handled;
    }

    private int getMatchingCharacterLength(String string1, String string2) {
        char[] s1 = string1.toCharArray();
        char[] s2 = string2.toCharArray();

        int max = Math.min(s1.length, s2.length);

        for (int i=0; i<max; i++) {
            if (s1[i] != s2[i])
                return i;
        }

        // With no differing position, the shared length is that of the shorter string, e.g. "ab"
        // and "abc" give 2.
        return max;
    }

    public void clearText() {
        DevLog.debug(TAG, "clearText");
        mIgnoreClear = true;
        lastString = "";

        if (mBtvText != null)
            mBtvText.setText("");
        mForceDisplay = false;
    }

    private void startFadeOut() {
        DevLog.debug(TAG, "startFadeOut");

        if (mBtvText == null || mBtvAnimation == null)
            return;

        // Reset restarts an animation that may still be running, and fill-after keeps the final
        // faded frame applied after it ends, until clearText empties the field.
        mBtvAnimation.reset();
        mBtvAnimation.setFillAfter(true);

        // Setting a listener replaces the previous one, so only the latest fade-out's end triggers
        // the clear.
        mBtvAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                DevLog.debug(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DevLog.debug(TAG, "onAnimationEnd");
                clearText();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                DevLog.debug(TAG, "onAnimationRepeat");
            }

        });

        DevLog.debug(TAG, "startAnimation");

        mBtvText.startAnimation(mBtvAnimation);
    }

    private void forceDisplay(String input) {
        // Without a view no label is shown and the flag stays false, so later text changes are
        // diffed as usual.
        if (mBtvText != null) {
            mForceDisplay = true;
            DevLog.error(TAG, "forceDisplay = " + input);
            mBtvText.setText(input);
            // Puts the cursor after the label.
            mBtvText.setSelection(input.length());
        }
    }
}
