/*
 * Checks the category stack in a bare FragmentActivity. A StackRootFragment wrapping the grid for
 * category "1" is added, a grid for category "2" is pushed over it, and popFragment removes it
 * again. The main looper is idled after each step so the queued transactions run before the
 * asserts.
 */
package com.brirenix.ccme;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Category;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StackFragmentTest extends StubTest {

    // Job 15: root shows its first child; NavigateToCategory pushes a grid; popFragment pops (Category read first: Gson 2.3.1 races).
    @Test
    public void pushAndPopCategoryGrid() {
        signIn();
        Category drillTo = CCMeService.get().getCategory("2").toBlocking().first();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryGridFragment first = CategoryGridFragment.newInstance("1");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StackRootFragment.newInstance(first)).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isVisible());

        first.NavigateToCategory(drillTo);
        shadowOf(Looper.getMainLooper()).idle();
        // The pushed grid is looked up in the child container through first's own fragment
        // manager, so both grids share one manager; first stays added but hidden.
        Fragment top = first.getFragmentManager().findFragmentById(R.id.fragment_stack_root_child_fragment_container);
        assertTrue(top instanceof CategoryGridFragment);
        assertNotSame(first, top);
        // The grid carries its id in the categoryId argument, so this shows the push used the
        // drilled-to category and did not reuse first.
        assertEquals("2", top.getArguments().getString("categoryId"));
        assertTrue(top.isVisible());
        assertTrue(first.isHidden());

        first.popFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isAdded());
        assertTrue(first.isVisible());
    }
}
