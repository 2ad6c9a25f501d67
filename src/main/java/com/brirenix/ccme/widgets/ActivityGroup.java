/*
 * Keeps the whole activity list it was last given but renders at most MAX_ROWS of it, building
 * each row with RecommendedView.addActivityRow. A tap on a row reports that one activity, while a
 * tap on the show-all control reports the whole list together with the title read once from the
 * layout. Each setActivities call discards the old rows and rebuilds them, so the shown rows
 * always match the latest list.
 */
package com.brirenix.ccme.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.ccme.R;
import com.brirenix.ccme.network.datamodel.Activity;

import java.util.ArrayList;

/**
 * A titled group showing the first few of its activities and a "Show all" control. The title is
 * the layout attribute groupTitle. The group is hidden while it has no activities.
 */
public class ActivityGroup extends LinearLayout {
    public interface ActivityGroupListener {
        void onActivitySelected(Activity activity);

        void onShowAllSelected(ActivityGroup activityGroup, ArrayList<Activity> activities, String headerName);
    }

    /**
     * The number of activities shown in the group itself.
     */
    private static final int MAX_ROWS = 3;

    private final String title;
    private final LinearLayout rows;
    /**
     * Starts empty rather than null, so a show-all tap before setActivities passes an empty list.
     * setActivities swaps in the caller's list object itself, not a copy.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * Stays null until set; both click handlers check it, so taps made before a listener is
     * registered are dropped.
     */
    private ActivityGroupListener listener;

    public ActivityGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_activity_group, this);

        // The TypedArray must be recycled once read. If the attribute is absent, title is null and
        // the heading stays blank.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActivityGroup);
        title = a.getString(R.styleable.ActivityGroup_groupTitle);
        a.recycle();

        ((TextView) findViewById(R.id.widget_activity_group_title)).setText(title);
        rows = (LinearLayout) findViewById(R.id.widget_activity_group_rows);
        findViewById(R.id.widget_activity_group_show_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the field as it is at tap time, so the receiver gets the latest list,
                    // including the entries beyond MAX_ROWS.
                    listener.onShowAllSelected(ActivityGroup.this, activities, title);
                }
            }
        });
        setVisibility(GONE);
    }

    public void setActivityGroupListener(ActivityGroupListener listener) {
        this.listener = listener;
    }

    public void setActivities(ArrayList<Activity> activities) {
        this.activities = activities;
        // Without this, repeated calls would stack new rows under the old ones.
        rows.removeAllViews();
        // For example, 5 activities give rows for indexes 0 to 2, and 1 activity gives a single
        // row. A null list throws here.
        for (int i = 0; i < activities.size() && i < MAX_ROWS; i++) {
            // A final copy for each iteration, so each row's handler reports its own activity and
            // not the last one.
            final Activity activity = activities.get(i);
            RecommendedView.addActivityRow(rows, activity).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActivitySelected(activity);
                    }
                }
            });
        }
        setVisibility(activities.isEmpty() ? GONE : VISIBLE);
    }
}
