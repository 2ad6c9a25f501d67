/*
 * Covers the Search and Survey sections of a signed-in main screen. Search is driven through the
 * SearchView in the activity's options menu and checked by flattening the sectioned adapter into
 * headers and titles. The survey test goes from a layer list row to its survey list, then to the
 * survey's info screen, and finally to the web view that the survey action opens.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brirenix.ccme.widgets.ActionView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndSurveyJobsTest extends SignedInJobsTest {

    /** Header texts where the category changes, then each result's title. */
    private static List<String> rows(SearchFragment fragment) {
        SearchFragment.MyAdapter adapter = fragment.adapter;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A header is added at position 0 and wherever the header id differs from the previous
            // result's, so results that share a category must be adjacent.
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                rows.add(text(adapter.getHeaderView(i, null, fragment.listView), R.id.header_search_category_title));
            }
            // Only the first line of the title cell is kept; any text after a newline is dropped.
            rows.add(text(adapter.getView(i, null, fragment.listView), R.id.cell_search_result_title).split("\n")[0]);
        }
        return rows;
    }

    @Test
    public void searchListsByCategoryConnectsNotViewableAndClears() throws Exception {
        SearchFragment fragment = section(NavigationDrawerFragment.SidebarNavigationItem.Search);
        idleUntil(() -> shadowOf(main).getOptionsMenu().findItem(R.id.action_search) != null);
        SearchView searchView = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The query is not submitted, yet results appear, so typing alone runs the search.
        searchView.setQuery("allotment", false);
        idleUntil(() -> fragment.adapter.getCount() > 0);
        assertEquals(asList("Events", "Allotment open day", "Information", "Allotment waiting list", "Communities",
                "Hillside Allotments", "Messages", "Allotment plots available"), rows(fragment));

        // Wrapped-list positions count results only, not headers: position 2 is Hillside
        // Allotments, layer 13, and position 1 is Allotment waiting list.
        fragment.listView.getWrappedList().performItemClick(null, 2, 2);
        assertEquals("13", open(LayerActivity.class).getIntent().getStringExtra(LayerActivity.LAYER_ID));
        fragment.listView.getWrappedList().performItemClick(null, 1, 1);
        // That result is not viewable, so the tap shows a dialog; confirming it connects layer 13,
        // and after that the result reports itself as viewable.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> fragment.adapter.getSearchResults().getResult(1).isViewable());
        assertTrue(connected().contains("13"));

        searchView.setQuery("", false);
        // No idle is needed here: an empty query clears the list at once.
        assertEquals(0, fragment.listView.getWrappedList().getAdapter().getCount());
    }

    @Test
    public void surveyFromLayerListToWebView() throws Exception {
        SurveyLayerListFragment layers = section(NavigationDrawerFragment.SidebarNavigationItem.Survey);
        idleUntil(() -> layers.listView.getCount() == 1);
        android.view.View row = layers.listView.getAdapter().getView(0, null, layers.listView);
        assertEquals("Neighbourhood Forum 2", text(row, R.id.cell_survey_layer_list_title) + " " + text(row, R.id.cell_survey_layer_list_count));
        layers.listView.performItemClick(row, 0, 0);

        ListView surveys = (ListView) open(SurveyListActivity.class).findViewById(R.id.fragment_survey_list_view);
        idleUntil(() -> surveys.getCount() == 2);
        surveys.performItemClick(null, 0, 0);

        SurveyInfoActivity info = open(SurveyInfoActivity.class);
        assertEquals("Neighbourhood survey", info.getTitle().toString());
        TextView header = (TextView) info.findViewById(R.id.widget_detail_header_text);
        idleUntil(() -> header.isShown());
        // The survey starts at midnight two days ago in the device's zone, so with this pattern
        // and the default locale the time part prints as 00:00.
        Date start = Date.from(LocalDate.now().minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals("Available from\n" + new SimpleDateFormat("E, dd MMM yyyy HH:mm").format(start) + " - 23:59",
                header.getText().toString());

        info.findViewById(R.id.fragment_banner_actions).findViewWithTag(ActionView.Type.SURVEY).performClick();
        WebViewActivity web = open(WebViewActivity.class);
        // Clicking the survey action records survey 120 as started on the stub and also opens its
        // URL in WebViewActivity.
        assertEquals(asList("120"), stub.startedSurveys());
        assertEquals("https://survey.example/neighbourhood", web.getIntent().getStringExtra(WebViewActivity.EXTRAS_URL));
    }
}
