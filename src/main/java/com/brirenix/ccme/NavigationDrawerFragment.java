/*
 * Builds the drawer list from SidebarNavigationItem, one row per enum constant in declaration
 * order, each labelled with its title string. A tap passes the constant at that position to
 * MainActivity.showSection, and on first creation the Home row is checked.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list of sections. A tap tells MainActivity which section to show.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Declaration order is the drawer's row order, since a row's position equals its constant's
     * ordinal; reordering the constants reorders the drawer.
     */
    public enum SidebarNavigationItem {
        Home(R.string.title_section_home),
        Communities(R.string.title_section_communities),
        Search(R.string.title_section_search),
        Survey(R.string.title_section_survey);

        /**
         * String resource id of the section title, used both for the drawer row and by
         * MainActivity for the screen title.
         */
        private final int titleRes;

        SidebarNavigationItem(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root of the inflated layout must be a ListView, or this cast fails.
        final ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        final SidebarNavigationItem[] items = SidebarNavigationItem.values();
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = getString(items[i].getTitleRes());
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, titles));
        // The cast requires the host to be MainActivity, and items[position] relies on titles and
        // items sharing indices.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).showSection(items[position]);
            }
        });

        // MainActivity shows Home first; on recreation the list restores its own checked item.
        if (savedInstanceState == null) {
            // Home.ordinal() is its row index, 0 here, because the rows follow values() order.
            listView.setItemChecked(SidebarNavigationItem.Home.ordinal(), true);
        }
        return listView;
    }
}
