/*
 * Lists the activities handed over by NavigationHelper.navigateToActivityList. It parses the JSON
 * extra back into Activity objects, shows each one's title in a plain one-line list, and opens the
 * tapped activity through NavigationHelper. The title extra becomes the screen title.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.util.NavigationHelper;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The "show all" list: the activities passed in as Gson JSON under the header name as title.
 */
public class ActivityListActivity extends BaseActivity {

    /**
     * Written by NavigationHelper.navigateToActivityList with the same underscore naming policy
     * that is used here to read it back.
     */
    public static final String EXTRAS_ACTIVITIES = "activities";
    public static final String EXTRAS_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);
        setTitle(getIntent().getStringExtra(EXTRAS_TITLE));

        // This policy must match the one NavigationHelper uses for toJson, or fields such as
        // contentTitle (content_title in the JSON) would not be read back.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        final ArrayList<Activity> activities = gson.fromJson(getIntent().getStringExtra(EXTRAS_ACTIVITIES),
                new TypeToken<ArrayList<Activity>>() {}.getType());

        ArrayList<String> titles = new ArrayList<String>();
        // titles is filled in list order, so a row's position is also the index of its Activity in
        // activities.
        for (Activity activity : activities) {
            titles.add(activity.getContentTitle());
        }

        ListView listView = (ListView) findViewById(R.id.activity_list_view);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter's titles came from, so the tapped
                // title and the opened activity always match.
                NavigationHelper.navigateToActivity(ActivityListActivity.this, activities.get(position));
            }
        });
    }
}
