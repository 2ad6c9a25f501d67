/*
 * Keeps its own copy of the banners, which the inner adapter reads by position. setBanners refills
 * that copy and notifies the adapter. Because getItemPosition answers POSITION_NONE, the pager
 * then throws away every page and builds each one again as a fresh ImageView through
 * RecommendedView.loadImage. Taps on a page and on the overlay button go to the same single
 * listener. The button stays hidden until setButtonVisible(true), and its title is set on its own.
 */
package com.brirenix.ccme.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirenix.ccme.network.datamodel.Banner;

import java.util.ArrayList;

/**
 * A pager of banner images with an optional button in its bottom right corner.
 */
public class BannerView extends FrameLayout {
    public interface OnBannerSelectedListener {
        void bannerClicked(Banner banner);

        void buttonClicked();
    }

    /**
     * Final and owned by this view: setBanners copies the elements in, so later changes to the
     * caller's list have no effect until the next setBanners.
     */
    private final ArrayList<Banner> banners = new ArrayList<Banner>();
    private final ViewPager viewPager;
    private final Button button;
    private OnBannerSelectedListener listener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        // The pager is added before the button, so the FrameLayout draws the button on top of the
        // images.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        button = new Button(context);
        button.setVisibility(GONE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.buttonClicked();
                }
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    /**
     * Hands out the pager itself, so anything done to it acts directly on this view's pages.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        // Makes the pager ask getItemPosition for each existing page. Since the answer is always
        // POSITION_NONE, every page is destroyed and instantiated again from the new list.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerSelectedListener(OnBannerSelectedListener listener) {
        this.listener = listener;
    }

    public void setButtonVisible(boolean visible) {
        button.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonTitle(String title) {
        button.setText(title);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page's ImageView itself as the key
            // object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the banners change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Captured as final so the click reports this page's banner.
            final Banner banner = banners.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RecommendedView.loadImage(image, banner.getImageUrl());
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.bannerClicked(banner);
                    }
                }
            });
            // The adapter has to add the page view to the container itself. destroyItem removes it
            // again.
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
