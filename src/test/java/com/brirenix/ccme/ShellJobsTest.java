/*
 * Tests the app shell: sign-in, what happens when a stored token is refused, and drawer navigation
 * with Back. Screens are built with Robolectric from the Intents the app starts, taken one at a
 * time by next(), and dialogs are awaited by their message text.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShellJobsTest extends StubTest {

    static Intent next() {
        // Takes the oldest Intent started through the application that has not been taken yet, or
        // null when none is left; HomeJobsTest uses it too.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitForDialog(String message) throws Exception {
        // Polls until the most recent AlertDialog shows exactly this message.
        idleUntil(() -> message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    // Job 1: no token -> login; wrong password -> server's message; right one -> Home.
    @Test
    public void signInFlow() throws Exception {
        // With no token stored, starting the main screen starts LoginActivity instead.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.login_password)).setText("wrong");
        activity.findViewById(R.id.login_sign_in).performClick();
        waitForDialog("The e-mail address or password is not correct.");
        // Dismissing the error dialog starts nothing: the login screen stays open and no token is
        // stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(next());
        assertFalse(activity.isFinishing() || CCMeService.isAuthorized());

        ((EditText) activity.findViewById(R.id.login_password)).setText(PASSWORD);
        activity.findViewById(R.id.login_sign_in).performClick();
        // A successful sign-in finishes the login screen, and the Intent it started builds the
        // main screen, which opens on Home.
        idleUntil(activity::isFinishing);
        assertTrue(CCMeService.isAuthorized());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(main.getString(R.string.title_section_home), main.getTitle().toString());
    }

    // Job 1: a 401 on a stored token shows the error dialog whose OK opens the login screen.
    @Test
    public void invalidTokenLeadsToLogin() throws Exception {
        // A token is stored, so the main screen calls the server, which refuses it with a 401.
        CCMeService.setAuthToken("bogus");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialog("Please sign in again.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is drained before the next Intent is read, so any work posted by the OK click
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(CCMeService.isAuthorized());
    }

    // Job 2: every drawer section shows and titles itself; Back pops the Communities drill-down first.
    @Test
    public void drawerAndBack() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getChildAt(0);
        NavigationDrawerFragment.SidebarNavigationItem[] items = NavigationDrawerFragment.SidebarNavigationItem.values();
        // The drawer positions are visited out of order and end at 1, the section that the checks
        // below expect to be CommunitiesFragment.
        for (int i : new int[]{3, 2, 0, 1}) {
            list.performItemClick(list.getChildAt(i), i, i);
            // Idling the main looper lets the fragment change run before the title and fragment
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(items[i].getTitleRes()), main.getTitle().toString());
            assertEquals(items[i], ((NavigationItemBaseFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.container)).getItem());
        }
        CommunitiesFragment communities = (CommunitiesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        CategoryGridFragment grid = (CategoryGridFragment) communities.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.communities_list_pager + ":0");
        idleUntil(() -> "Local groups".equals(((Category) grid.gridView.getItemAtPosition(0)).getName()));
        grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
        idleUntil(() -> "Residents".equals(((Category) grid.gridView.getItemAtPosition(0)).getName()));
        // The first Back pops the drill-down back to the top categories; only the second finishes
        // the main screen.
        main.onBackPressed();
        idleUntil(() -> "Local groups".equals(((Category) grid.gridView.getItemAtPosition(0)).getName()));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
