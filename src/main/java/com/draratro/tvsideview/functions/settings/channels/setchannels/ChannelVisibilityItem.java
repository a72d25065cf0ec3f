package com.draratro.tvsideview.functions.settings.channels.setchannels;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils.SelectionType;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils.UIVisibilityType;

import java.util.ArrayList;

/**
 * Represents on item on the visibility settings. Hosted on ListView.
 */
public class ChannelVisibilityItem {

    // Visibility types in spinner order
    public static final ArrayList<UIVisibilityType> visibilityTypes = new ArrayList<>();

    // String key
    public String key;

    // Channel label
    public String label;

    // Visibility setting
    public UIVisibilityType visibility;

    // Channel name
    public String title;

    // Text next to channel name
    public String summary;

    // Activity hosting the view.
    public Activity activity;

    // Spinner or Checkbox
    public SelectionType selectionType;

    /**
     * A small user interface for channel visibility, either show, auto or hide.
     *
     * @param key           String key.
     * @param label         Channel label.
     * @param visibilityT   Channel show, hide or auto
     * @param title         Channel name
     * @param summary       Text next to the channel name
     * @param activity      The activity hosting the ListView
     * @param selectionType Enum which determines what widget to use, Spinner for ShowHideAuto or CheckBox for CheckBox
     * @throws IllegalArgumentException if activity is null.
     */
    public ChannelVisibilityItem(String key, String label, UIVisibilityType visibilityT, String title, String summary, Activity activity, SelectionType selectionType
    ) throws IllegalArgumentException {
        // The shared list is filled by the first construction. Its order Show, Auto, Hide must
        // match the spinner strings, so index 1 is Auto.
        if (visibilityTypes.isEmpty()) {
            visibilityTypes.add(UIVisibilityType.Show);
            visibilityTypes.add(UIVisibilityType.Auto);
            visibilityTypes.add(UIVisibilityType.Hide);
        }

        // The check runs after the list is filled, so even a rejected construction fills it.
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        this.key = key;
        this.label = label;
        this.visibility = visibilityT;
        this.title = title;
        this.summary = summary;
        this.activity = activity;
        this.selectionType = selectionType;
    }

    /**
     * Get visibility type from an index.
     *
     * @param index Index to visibility setting stored in local ArrayList.
     * @return {@link UIVisibilityType}
     */
    public static UIVisibilityType typeFromIndex(int index) {
        // Valid indices are 0 to 2, and only after an item has been constructed. Any other index
        // throws IndexOutOfBoundsException.
        return typeAt(index);
    }

    /**
     * Returns the index of the UIVisibilityType. Used to update the index on edit
     * @param type UIVisibilityType
     * @return index of type in local ArrayList.
     */
    public static int indexOfType(UIVisibilityType type) {
        // Returns -1 for null or for a type not in the list.
        return visibilityTypes.indexOf(type);
    }

    /**
     * Get visibility type setting from an index.
     * @param index Index to visibility setting stored in local ArrayList.
     * @return {@link UIVisibilityType}
     */
    private static UIVisibilityType typeAt(int index) {
        return visibilityTypes.get(index);
    }

    /**
     * Prepares the view for use.
     *
     * @param view A view defined in setchannels layout. Here are some of the UI elements.
     */
    public void bindView(View view) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.setchannels_channel_name_text_view);
        TextView textViewSummary = (TextView) view.findViewById(R.id.setchannels_channel_summary_text_view);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.setchannels_visibility_checkbox);

        textViewTitle.setText(title);
        textViewSummary.setText(summary);

        switch (selectionType) {
            case ShowHideAuto:
                // Spinner mode hides the checkbox. The spinner replaces it as the control.
                checkBox.setVisibility(View.GONE);

                Spinner spinner = (Spinner) view.findViewById(R.id.setchannels_visibility_spinner);
                spinner.setVisibility(View.VISIBLE);

                setupSpinner(spinner);
                break;
            case CheckBox:
                setupCheckBox(checkBox, view);
                break;
            default:
                break;
        }
    }

    /**
     * Setup a checkbox on the current view. The touch events are handled on the whole row.
     *
     * @param combinedView Contains both the title and summary. We need to set a custom background.
     */
    private void setupCheckBox(final CheckBox checkBox, final View combinedView) {
        // The checkbox itself takes no clicks, so its state changes only together with visibility
        // in the row's touch handler.
        checkBox.setClickable(false);
        // Only Show is checked. Auto and Hide both appear unchecked.
        if (visibility.equals(UIVisibilityType.Show)) {
            checkBox.setChecked(true);
        }
        else {
            checkBox.setChecked(false);
        }

        // This background is a little special.
        combinedView.setBackgroundResource(R.drawable.list_background_transparent_holo_yellow_old);
        combinedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkBox.setPressed(true);
                        combinedView.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        checkBox.setPressed(false);
                        combinedView.setPressed(false);
                        // Hide toggles to Show. Show and Auto both toggle to Hide, so Auto cannot
                        // be restored from a checkbox row.
                        if (visibility.equals(UIVisibilityType.Hide)) {
                            checkBox.setChecked(true);
                            visibility = UIVisibilityType.Show;
                        }
                        else {
                            checkBox.setChecked(false);
                            visibility = UIVisibilityType.Hide;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        checkBox.setPressed(false);
                        combinedView.setPressed(false);
                        break;
                }
                // Consuming every event, including ACTION_DOWN, is needed to receive the matching
                // ACTION_UP.
                return true;
            }
        });
    }

    private void setupSpinnerListener(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position maps straight onto visibilityTypes, so both lists must keep
                // the same order.
                visibility = typeFromIndex(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupSpinner(Spinner spinner) {
        // The order Show, Auto, Hide must match visibilityTypes.
        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add(activity.getResources().getString(R.string.SETTINGS_TXT_VISIBILITY_MODE_SHOW));
        spinnerList.add(activity.getResources().getString(R.string.SETTINGS_TXT_VISIBILITY_MODE_AUTO));
        spinnerList.add(activity.getResources().getString(R.string.SETTINGS_TXT_VISIBILITY_MODE_HIDE));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.cl_support_simple_spinner_dropdown_item, spinnerList);
        // The initial selection is set before the listener is attached, so setting it does not
        // pass through the listener.
        spinner.setAdapter(adapter);

        // Sets the current value from the list.
        spinner.setSelection(indexOfType(visibility));

        // Listens to changes
        setupSpinnerListener(spinner);
    }

}
