/*
 * Renders a row for every activity it is given, unlike ActivityGroup, which caps the count. Row
 * building and image loading are static helpers that ActivityGroup, BannerView and
 * CategoryGridItem also call. Each setActivities call rebuilds all rows, and row taps reach the
 * listener only once one is set.
 */
package com.brirenix.ccme.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.ccme.R;
import com.brirenix.ccme.network.datamodel.Activity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A titled list of recommended activities, one row each.
 */
public class RecommendedView extends LinearLayout {
    public interface OnRecommendedItemClickListener {
        void onRecommendedItemClick(Activity item);
    }

    private final LinearLayout rows;
    /**
     * Stays null until set; each row's handler checks it before reporting a tap.
     */
    private OnRecommendedItemClickListener listener;

    public RecommendedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_recommended, this);
        rows = (LinearLayout) findViewById(R.id.widget_recommended_rows);
    }

    public void setOnRecommendedItemClickListener(OnRecommendedItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list throws. An empty list leaves no rows, but this view's own visibility is left as
     * it was.
     */
    public void setActivities(ArrayList<Activity> activities) {
        rows.removeAllViews();
        for (final Activity activity : activities) {
            addActivityRow(rows, activity).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecommendedItemClick(activity);
                    }
                }
            });
        }
    }

    /**
     * Adds a row (icon and title) for the activity to the parent and returns it.
     */
    static View addActivityRow(ViewGroup parent, Activity activity) {
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // row, which happens explicitly below. The row is returned so the caller can attach its
        // own click handler.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_activity_row, parent, false);
        ((TextView) row.findViewById(R.id.widget_activity_row_title)).setText(activity.getContentTitle());
        loadImage((ImageView) row.findViewById(R.id.widget_activity_row_icon), activity.getIconUrl());
        parent.addView(row);
        return row;
    }

    /**
     * Loads the image at url (a URI or String) into the view; a missing url clears the view.
     */
    static void loadImage(ImageView view, Object url) {
        // For a URI, toString gives its text form.
        String path = url == null ? null : url.toString();
        // Whitespace-only text such as "  " becomes null too, because Picasso rejects an empty
        // path but accepts null.
        if (path != null && path.trim().isEmpty()) {
            path = null;
        }
        Picasso.with(view.getContext()).load(path).into(view);
    }
}
