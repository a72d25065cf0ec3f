package ui.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Settings list rows are recycled: a row bound again shows what its new item has. */
@RunWith(RobolectricTestRunner.class)
public class ItemListAdapterTest {

    @Test
    public void recycledRowShowsTheImageOfItsNewItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListItem plain = new ListItem();
        plain.setTitle("Plain");
        ListItem pictured = new ListItem();
        pictured.setTitle("Pictured");
        pictured.setImageUri("android.resource://" + activity.getPackageName() + "/"
                + android.R.drawable.ic_menu_info_details);
        ItemListAdapter adapter = new ItemListAdapter(activity, Arrays.asList(plain, pictured));
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        // the row of the item without an image is reused for the item with one
        row = adapter.getView(1, row, parent);

        assertEquals(View.VISIBLE, row.findViewById(R.id.image_layout).getVisibility());
    }
}
