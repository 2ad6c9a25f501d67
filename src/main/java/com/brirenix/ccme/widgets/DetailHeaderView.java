package com.brirenix.ccme.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.ccme.R;

/**
 * A header box above a detail's content; its text (dates, address) is set through the detail
 * text view.
 */
public class DetailHeaderView extends LinearLayout {
    private final TextView detailTextView;

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_detail_header, this);
        detailTextView = (TextView) findViewById(R.id.widget_detail_header_text);
    }

    public TextView getDetailTextView() {
        return detailTextView;
    }
}
