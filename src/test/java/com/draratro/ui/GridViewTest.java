/*
 * Two checks on GridView. The first sets an adapter of 2 columns by 3 rows on a grid inside an
 * activity, drains the main looper, and reads back the cell count and one cell's text. The second
 * calls the static positionToRowColumn directly, with no view at all.
 */
package com.draratro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A grid shows a cell for each item of its adapter, with the view the adapter made for it. */
@RunWith(RobolectricTestRunner.class)
public class GridViewTest {

    @Test
    public void gridShowsTheAdapterItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity, new ScrollView.Size(100, 50), Layout.VERTICAL);
        // The adapter is set after the grid is built and before the grid is attached with
        // setContentView.
        grid.setAdapter(new GridAdapter() {
            @Override
            public int getNumberOfColumns() {
                return 2;
            }

            @Override
            public int getNumberOfRows() {
                return 3;
            }

            @Override
            public Object getItem(int row, int column) {
                // Each item is the string "row,column", so a cell's text names its own place: row
                // 2, column 1 reads "2,1".
                return row + "," + column;
            }

            @Override
            public long getItemId(int row, int column) {
                // Ids run 0 to 5 in row-major order for two columns; for example, row 2, column 1
                // gives 2 * 2 + 1 = 5.
                return row * 2 + column;
            }

            @Override
            public View getView(int row, int column, View convertView, ViewGroup parent) {
                // Makes a new TextView on every call and ignores convertView, so each cell holds a
                // fresh view showing getItem's string.
                TextView text = new TextView(parent.getContext());
                text.setText((String) getItem(row, column));
                return text;
            }
        });
        activity.setContentView(grid);
        // Drains the main looper so that work posted after setContentView, such as layout, runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // 2 columns times 3 rows gives 6 items.
        assertEquals(6, grid.getTotalVisibleItemCount());
        // getCellAt(2, 1) must be row 2, column 1, since its text is "2,1". The adapter's view is
        // the cell's first child.
        assertEquals("2,1", ((TextView) grid.getCellAt(2, 1).getChildAt(0)).getText().toString());
    }

    @Test
    public void horizontalGridWithNoRowsFindsNoCellInsteadOfCrashing() {
        // With HORIZONTAL and these arguments, the test expects the pair (-1, -1) rather than an
        // exception.
        Pair<Integer, Integer> rowColumn = GridView.positionToRowColumn(5, 0, 3, Layout.HORIZONTAL);

        assertEquals(Integer.valueOf(-1), rowColumn.first);
        assertEquals(Integer.valueOf(-1), rowColumn.second);
    }
}
