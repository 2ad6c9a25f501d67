/*
 * Inflates its layout and keeps handles to the icon, title and lock views. Implementing Checkable
 * lets a containing grid with a choice mode set the checked state, which the cell shows as a
 * translucent foreground tint. It always measures itself square, taking its size from the width.
 */
package com.brirenix.ccme.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenix.ccme.R;

/**
 * A square grid cell: icon, title, a lock mark when locked, and a tint when checked.
 */
public class CategoryGridItem extends FrameLayout implements Checkable {
    /**
     * An ARGB colour whose alpha byte of 0x80 leaves it about half transparent, so the icon and
     * title show through the tint.
     */
    private static final int CHECKED_TINT = 0x8033B5E5;

    private final ImageView icon;
    private final TextView title;
    private final ImageView lock;
    private boolean checked;

    public CategoryGridItem(Context context) {
        super(context);
        inflate(context, R.layout.widget_category_grid_item, this);
        icon = (ImageView) findViewById(R.id.widget_category_grid_item_icon);
        title = (TextView) findViewById(R.id.widget_category_grid_item_title);
        lock = (ImageView) findViewById(R.id.widget_category_grid_item_lock);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setIconURL(String url) {
        RecommendedView.loadImage(icon, url);
    }

    public void setLocked(boolean locked) {
        lock.setVisibility(locked ? VISIBLE : GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Passing null clears the tint. Setting it as the foreground draws it over the children,
        // not behind them.
        setForeground(checked ? new ColorDrawable(CHECKED_TINT) : null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the tint follows the flipped state.
        setChecked(!checked);
    }
}
