/*
 * Drives the Communities section of a signed-in main screen through its category pager: one test
 * walks the first tab's grid down two levels, back up and into a layer screen, and the other
 * checks cells on the second tab and disconnects one. Both read the grid by rendering each cell
 * from the adapter and poll with idleUntil until the expected titles appear.
 */
package com.brirenix.ccme;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommunitiesJobsTest extends SignedInJobsTest {

    /**
     * Selects the page and waits until its fragment has a view, then asks the adapter for the
     * fragment again so the caller gets the one whose grid exists.
     */
    private CategoryGridFragment tab(int position) throws Exception {
        ViewPager pager = this.<CommunitiesFragment>section(NavigationDrawerFragment.SidebarNavigationItem.Communities).communitiesListPager;
        pager.setCurrentItem(position);
        idleUntil(() -> ((CategoryGridFragment) pager.getAdapter().instantiateItem(pager, position)).getView() != null);
        return (CategoryGridFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Cell titles, a locked cell marked with " (locked)". */
    private static List<String> cells(CategoryGridFragment fragment) {
        GridView grid = fragment.gridView;
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell is rendered fresh from the adapter with no recycled view, so the titles
            // reflect the adapter's data whether or not the grid is laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            boolean locked = cell.findViewById(R.id.widget_category_grid_item_lock).getVisibility() == View.VISIBLE;
            cells.add(text(cell, R.id.widget_category_grid_item_title) + (locked ? " (locked)" : ""));
        }
        return cells;
    }

    private static void waitFor(CategoryGridFragment fragment, String... cells) throws Exception {
        idleUntil(() -> cells(fragment).equals(asList(cells)));
    }

    @Test
    public void categoryGridDrillsDownBackAndOpensLayer() throws Exception {
        CategoryGridFragment grid = tab(0);
        waitFor(grid, "Local groups", "Interest groups", "Neighbourhood Forum");
        // Position 0 is Local groups, so its children replace the grid in the same fragment; the
        // next tap on Residents goes one level deeper.
        grid.gridView.performItemClick(null, 0, 0);
        waitFor(grid, "Residents", "Riverside Neighbours", "Hillside Allotments");
        grid.gridView.performItemClick(null, 0, 0);
        waitFor(grid, "Residents' Committee (locked)", "Parents' Network");
        main.onBackPressed();
        waitFor(grid, "Residents", "Riverside Neighbours", "Hillside Allotments");
        // At this level position 1 is Riverside Neighbours, a layer rather than a category, so the
        // tap starts LayerActivity with layer id 10 instead of drilling down.
        grid.gridView.performItemClick(null, 1, 0);
        assertEquals("10", open(LayerActivity.class).getIntent().getStringExtra(LayerActivity.LAYER_ID));
        main.onBackPressed();
        waitFor(grid, "Local groups", "Interest groups", "Neighbourhood Forum");
        // Back pops one drill-down level per press; only at the top level does it finish the
        // activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void disconnectsOnlyTheLayersStillChecked() throws Exception {
        CategoryGridFragment grid = tab(1);
        waitFor(grid, "Riverside Neighbours", "Riverside Choir", "Riverside Walkers", "Parents' Network", "Neighbourhood Forum");
        grid.gridView.setItemChecked(2, true);
        // Riverside Walkers at position 2 is still listed after the disconnect, so this Back key
        // press discards that first check.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Checking 0 and 1 and then unchecking 0 leaves only position 1, Riverside Choir, checked;
        // its id 11 is the one missing from the final connected list.
        grid.gridView.setItemChecked(0, true);
        grid.gridView.setItemChecked(1, true);
        grid.gridView.setItemChecked(0, false);
        find(main.getWindow().getDecorView(), main.getString(R.string.action_disconnect_title)).performClick();
        waitFor(grid, "Riverside Neighbours", "Riverside Walkers", "Parents' Network", "Neighbourhood Forum");
        assertEquals(asList("10", "12", "21", "30"), connected());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, checking each node
     * before its children; returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
