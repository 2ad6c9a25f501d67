/*
 * Tests the layer screen reached through NavigationHelper: the banner button that connects or
 * disconnects a whole layer, a per-row Connect button, the warning shown for a row whose layer is
 * not connected, and the request-access flow of a gated layer. Each test waits for the fragment's
 * layer to load, then reads buttons and the connected layer ids.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.brirenix.ccme.util.NavigationHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LayerJobsTest extends SignedInJobsTest {

    private LayerActivity.LayerFragment layer(String id) throws Exception {
        section(NavigationDrawerFragment.SidebarNavigationItem.Home);
        NavigationHelper.navigateToLayer(main, id);
        LayerActivity.LayerFragment fragment = (LayerActivity.LayerFragment)
                open(LayerActivity.class).getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's layer field is filled asynchronously, so views are read only after it is
        // set.
        idleUntil(() -> fragment.layer != null);
        return fragment;
    }

    private static Button rowButton(LayerActivity.LayerFragment fragment, int position) {
        // Renders the row afresh from the adapter, so the button text reflects the adapter's
        // current state rather than a laid-out child.
        return (Button) fragment.listView.getAdapter().getView(position, null, fragment.listView).findViewById(R.id.layer_cell_button);
    }

    @Test
    public void bannerButtonTogglesAllRowButtonOneAndUnconnectedActivityWarns() throws Exception {
        LayerActivity.LayerFragment fragment = layer("10");
        Button banner = (Button) fragment.bannerView.getChildAt(1);
        assertEquals("Disconnect all", banner.getText().toString());
        // Going by the asserted lists, the banner of layer 10 disconnects 10, 11 and 12, which
        // leaves 21 and 30.
        banner.performClick();
        idleUntil(() -> banner.getText().toString().equals("Connect all"));
        assertEquals(asList("21", "30"), connected());

        // With the layer disconnected, tapping the first activity shows the Please Connect dialog
        // and starts no screen.
        fragment.listView.performItemClick(null, 0, 0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Connect", shadowOf(warning).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("Connect", rowButton(fragment, 4).getText().toString());
        rowButton(fragment, 4).performClick();
        idleUntil(() -> rowButton(fragment, 4).getText().toString().equals("Disconnect"));
        // connected() lists ids in the order they were connected: 12 comes after 21 and 30, and
        // Connect all later appends 10 and 11 but does not add 12 again.
        assertEquals(asList("21", "30", "12"), connected());

        banner.performClick();
        idleUntil(() -> banner.getText().toString().equals("Disconnect all"));
        assertEquals(asList("21", "30", "12", "10", "11"), connected());
        fragment.listView.performItemClick(null, 0, 0);
        open(ActivityDetailActivity.class);
    }

    @Test
    public void gatedLayerRequestsAccess() throws Exception {
        LayerActivity.LayerFragment fragment = layer("20");
        assertEquals(View.VISIBLE, fragment.gatedLayerOverlay.getVisibility());
        assertEquals("Request access", fragment.requestAccessButton.getText().toString());
        fragment.requestAccessButton.performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your request to join Residents' Committee has been sent.", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog marks the button Requested and disables it, while the overlay
        // stays visible.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> fragment.requestAccessButton.getText().toString().equals("Requested"));
        assertFalse(fragment.requestAccessButton.isEnabled());
        assertEquals(View.VISIBLE, fragment.gatedLayerOverlay.getVisibility());
    }
}
