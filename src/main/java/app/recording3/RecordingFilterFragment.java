/*
 * Shows a filter bar for the recording list. A tap on the bar opens the filter screen. A tap on
 * its off element resets the shared RecordingSettings and sends ACTION_FILTER_OFF, limited to this
 * app's package; returning from the filter screen sends the same broadcast. On start the bar hides
 * itself when the settings report every filter enabled, and shows otherwise.
 */
package app.recording3;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.recording.query.RecordingSettings;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.recording.RecordingListFilterActivity;

public class RecordingFilterFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = RecordingFilterFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the return from the filter screen.
     */
    public static final int REQUEST_FILTER = 100;
    public static final String ACTION_FILTER_OFF = RecordingFilterFragment.class.getName() + ".FILTER_OFF_ACTION";
    public RecordingSettings filterSettings;
    /**
     * While true, onClick ignores every tap; setDisabled records the flag even before the view
     * exists.
     */
    public boolean disabled = false;
    public View rootView;

    public void openFilterScreen() {
        Intent intent = new Intent(getActivity(), RecordingListFilterActivity.class);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    /**
     * getView is null before onCreateView and after the view is destroyed, so nothing happens
     * then.
     */
    public void hideView() {
        View view = getView();
        if (view == null) return;
        getView().setVisibility(View.GONE);
    }

    /**
     * Disabling also removes the off element from the layout, so only an enabled bar offers the
     * reset.
     */
    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
        if (rootView == null) return;
        if (disabled) {
            rootView.setEnabled(false);
            rootView.findViewById(R.id.filter_text_off).setVisibility(View.GONE);
        } else {
            rootView.setEnabled(true);
            rootView.findViewById(R.id.filter_text_off).setVisibility(View.VISIBLE);
        }
    }

    public void showView() {
        View view = getView();
        if (view == null) return;
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, a cancel included, triggers the broadcast, so receivers reload after
        // every visit to the filter screen.
        switch (requestCode) {
            case REQUEST_FILTER:
                Intent filterOffIntent = new Intent(ACTION_FILTER_OFF);
                filterOffIntent.setPackage(requireActivity().getPackageName());
                requireActivity().sendBroadcast(filterOffIntent);
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        if (disabled) return;
        final int id = view.getId();
        // Settings are reset before broadcasting, so receivers read the reset state; the other
        // view using this listener, the root, opens the filter screen instead.
        if (id == R.id.filter_text_off) {
            filterSettings.reset();
            Intent filterOffIntent = new Intent(ACTION_FILTER_OFF);
            filterOffIntent.setPackage(requireActivity().getPackageName());
            requireActivity().sendBroadcast(filterOffIntent);
        } else {
            openFilterScreen();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained through the application context; onStart and onClick depend on it, and it is
        // null again after onDestroy.
        filterSettings = RecordingSettings.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_filter, container, false);
        rootView.setOnClickListener(this);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.filter_text_off);
        layout.setOnClickListener(this);
        final TextView title = (TextView) rootView.findViewById(R.id.filter_text_title);
        // display label with underline
        final CharSequence text = title.getText();
        // The layout's title text is copied into a Spannable carrying an UnderlineSpan over its
        // full length, then set back as spannable text.
        final Spannable textSpannable = Spannable.Factory.getInstance().newSpannable(text);
        final UnderlineSpan underline = new UnderlineSpan();
        textSpannable.setSpan(underline, 0, text.length(), textSpannable.getSpanFlags(underline));
        title.setText(textSpannable, TextView.BufferType.SPANNABLE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        filterSettings = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (filterSettings.isAllEnabled()) {
            hideView();
        } else {
            showView();
        }
    }
}
