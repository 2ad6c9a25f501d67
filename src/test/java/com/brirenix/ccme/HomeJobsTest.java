/*
 * Exercises the Home screen and the screens it opens against the stub server: grouped activity
 * rows, the Show all list, banners, the empty-state splash and the message screen. Screens are
 * built with Robolectric from the Intents the app starts, which next() takes in order, and
 * opened() reduces each Intent to a string the tests can compare. Asynchronous loads are awaited
 * with idleUntil before views are read.
 */
package com.brirenix.ccme;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.ActivityGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.brirenix.ccme.ShellJobsTest.next;
import static org.junit.Assert.*;

public class HomeJobsTest extends StubTest {

    /**
     * Titles of the rows currently added under a group's rows container, in child order.
     */
    static List<String> rows(View group) {
        ViewGroup rows = (ViewGroup) group.findViewById(R.id.widget_activity_group_rows);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.widget_activity_row_title)).getText().toString());
        }
        return titles;
    }

    static String opened(Intent intent) {
        // Joins the short class name with its dots removed and both extras; an absent extra prints
        // as null, so detail id 101 gives ActivityDetailActivity 101null and layer 11 gives
        // LayerActivity null11.
        return intent.getComponent().getShortClassName().replace(".", "") + " "
                + intent.getStringExtra(ActivityDetailActivity.ACTIVITY_ID) + intent.getStringExtra(LayerActivity.LAYER_ID);
    }

    // Job 3 and the activity list of job 12: groups, row tap, Show all -> list -> detail, banner taps.
    @Test
    public void homeStream() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityGroup week = (ActivityGroup) main.findViewById(R.id.fragment_home_group_this_week);
        // The groups stay hidden until the stream has loaded, so the assertions wait for this one
        // to show.
        idleUntil(() -> week.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Weekly river walk", "Choir rehearsal", "Riverside garden festival"), rows(week));
        assertEquals(Arrays.asList("Choir concert"), rows(main.findViewById(R.id.fragment_home_group_next_week)));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_home_splash_view).getVisibility());

        ((ViewGroup) week.findViewById(R.id.widget_activity_group_rows)).getChildAt(1).performClick();
        assertEquals("ActivityDetailActivity 101null", opened(next()));

        week.findViewById(R.id.widget_activity_group_show_all).performClick();
        Intent all = next();
        assertEquals(ActivityListActivity.class.getName(), all.getComponent().getClassName());
        // The list screen is built from the Intent that Show all started, so it gets the group's
        // title and its three activities.
        ActivityListActivity listScreen = Robolectric.buildActivity(ActivityListActivity.class, all).setup().get();
        assertEquals("This week", listScreen.getTitle().toString());
        ListView list = (ListView) listScreen.findViewById(R.id.activity_list_view);
        assertEquals(3, list.getCount());
        assertEquals("Riverside garden festival", list.getItemAtPosition(2));
        list.performItemClick(null, 2, 2);
        assertEquals("ActivityDetailActivity 105null", opened(next()));

        ViewGroup pager = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).bannerView.getViewPager();
        HashSet<String> banners = new HashSet<>();
        // Each pager child is clicked once; the order of the children is not relied on, so the
        // opened targets are compared as a set.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            banners.add(opened(next()));
        }
        assertEquals(new HashSet<>(Arrays.asList("ActivityDetailActivity 100null", "LayerActivity null11")), banners);
    }

    // Job 3: a user whose connected layers have no activities sees the splash and no group.
    @Test
    public void splashWhenEmpty() throws Exception {
        // Signs in as a second account and disconnects layer 13 before the main screen starts,
        // which with the stub data leaves that account with no activities.
        CCMeService.setAuthToken(CCMeService.get().authUser("neighbour@example.org", "community2", "test", "UTC").toBlocking().first().getAuthToken());
        CCMeService.get().disconnectFromLayer("13").toBlocking().first();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.fragment_home_splash_view).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.fragment_home_group_today, R.id.fragment_home_group_this_week, R.id.fragment_home_group_next_week, R.id.fragment_home_group_other}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    // Job 12: the message screen opened as NavigationHelper opens it shows that message.
    @Test
    public void messageScreen() throws Exception {
        signIn();
        // Any started Activity can be the caller; the Intent that NavigationHelper starts from it
        // is then used to build MessageActivity.
        NavigationHelper.navigateToMessage(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "m1");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, next()).setup().get();
        TextView body = (TextView) screen.findViewById(R.id.message_body);
        // The message is fetched after the screen starts, so the body stays empty until it
        // arrives.
        idleUntil(() -> body.getText().length() > 0);
        assertEquals("Welcome to CCMe", ((TextView) screen.findViewById(R.id.message_subject)).getText().toString());
        assertEquals("Browse the communities near you and connect to the ones you like.", body.getText().toString());
    }
}
