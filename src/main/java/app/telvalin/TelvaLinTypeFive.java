/*
 * Recorded-title list fragment that returns category id 5 from getCategoryId and otherwise keeps
 * the behaviour of RecordedTitleListFragment.
 */
package app.telvalin;

import android.os.Bundle;

import com.draratro.tvsideview.functions.telvalin.RecordedTitleListFragment;

public class TelvaLinTypeFive extends RecordedTitleListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getCategoryId() {
        return 5;
    }

}
