/*
 * Builds an alert dialog that holds a plain list of strings, passes the tapped string to a
 * listener and then closes itself. Because the click handler dismisses the dialog stored by
 * show(), the dialog has to be opened through this class's show().
 */
package app.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListPickerDialog extends AlertDialog.Builder {

    public static final String TAG = "h";

    public AlertDialog dialog;

    public ListPickerDialog(Context context, ArrayList<String> items, ItemSelectListener listener) {
        super(context);
        setupList(context, items, listener);
    }

    public final void setupList(Context context, final ArrayList<String> items, final ItemSelectListener listener) {
        ListView list = new ListView(context);

        // simple_list_item_1 shows each string as a single text row, so a row's position maps
        // straight to the same index in items.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        // A cache color hint of 0 is fully transparent, so the list does not paint a solid color
        // behind its rows while it scrolls.
        list.setCacheColorHint(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedItem = items.get(position);

                listener.onItemSelected(selectedItem);

                // dialog is assigned only in show(), so this line relies on the dialog having been
                // opened through that override.
                dialog.dismiss();
            }
        });

        setView(list).setInverseBackgroundForced(true);
        setCancelable(true);
    }

    @Override
    public AlertDialog show() {
        // Keeps the shown instance so the item click handler can dismiss it.
        dialog = super.show();
        return dialog;
    }

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }
}
