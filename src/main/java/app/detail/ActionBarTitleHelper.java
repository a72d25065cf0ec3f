/*
 * Sets the support action bar title of the activity held as its context, and does nothing when
 * that context is not a FragmentActivity or the activity has no action bar.
 */
package app.detail;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

public class ActionBarTitleHelper {

    public Context context;

    public ActionBarTitleHelper(Context context) {
        this.context = context;
    }

    public void setActionBarTitle(String title) {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // The cast requires the FragmentActivity to also be an AppCompatActivity; any other
            // kind throws ClassCastException here.
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            if (compatActivity.getSupportActionBar() != null) {
                compatActivity.getSupportActionBar().setTitle(title);
            }
        }
    }

    public void setToolbarVisible(boolean visible) {

    }

    public void setSearchVisible(boolean visible) {

    }
}
