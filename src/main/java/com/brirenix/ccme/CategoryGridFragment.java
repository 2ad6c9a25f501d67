/*
 * Shows a grid of subcategories and layers for the category id at the top of a stack of ids, or
 * the connected layers when that top id equals CONNECTED. Tapping a category pushes its id and
 * reloads, onBackPressed pops and reloads, and onResume reloads, so reloadModel renders whatever
 * id is on top. In connected mode the grid allows modal multi-select. There selectMap records the
 * checked positions, which getView uses to draw checks and disconnectSelected uses to chain
 * disconnect requests. Category banners sit above the grid, and the grid is padded down by the
 * banner height.
 */
package com.brirenix.ccme;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Banner;
import com.brirenix.ccme.network.datamodel.Category;
import com.brirenix.ccme.network.datamodel.Layer;
import com.brirenix.ccme.network.datamodel.Results;
import com.brirenix.ccme.util.FlurryHelper;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.BannerScrollListener;
import com.brirenix.ccme.widgets.BannerView;
import com.brirenix.ccme.widgets.CategoryGridItem;
import com.brirenix.ccme.widgets.OnScrollListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;

public class CategoryGridFragment extends StackContentFragment {
    // the fragment initialization parameters
    private static final String ARG_CATEGORY_ID = "categoryId";

    /**
     * A sentinel kept in categoryStack in place of a real category id. onCreateView, the tap
     * handlers and reloadModel compare the top id against it to choose connected mode.
     */
    public static final String CONNECTED = "connected";

    @InjectView(R.id.category_grid_view)
    GridView gridView;
    @InjectView(R.id.category_grid_empty_text_view)
    TextView noItemsTextView;
    @InjectView(R.id.category_grid_banner)
    BannerView bannerView;

    MyArrayAdapter adapter;

    /**
     * Ids visited, oldest first, and the last element is the one shown. It starts with the
     * argument id, is replaced from saved state when there is one, and is written back in
     * onSaveInstanceState, so the navigation depth survives recreation.
     */
    private ArrayList<String> categoryStack;

    /**
     * The root id goes into the arguments bundle, so the platform can recreate the fragment with
     * the same id.
     */
    public static CategoryGridFragment newInstance(String categoryId) {
        CategoryGridFragment fragment = new CategoryGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stack is built only when arguments exist. onCreateView reads it unconditionally,
            // so instances need arguments, as newInstance supplies.
            categoryStack = new ArrayList<String>();
            categoryStack.add(getArguments().getString(ARG_CATEGORY_ID));
        }
    }

    private boolean editMode = false;
    /**
     * Maps a grid position to its checked state during the action mode. A position never touched
     * has no key. Keys are positions, so each one refers to whatever item sits at that index in
     * the adapter.
     */
    private Map<Integer,Boolean> selectMap = new HashMap<Integer,Boolean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_grid, container, false);
        // Injection must come before any use of gridView, noItemsTextView or bannerView, which are
        // null until then.
        ButterKnife.inject(this, rootView);

        adapter = new MyArrayAdapter(getActivity());
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new OnScrollListenerAdapter(new BannerScrollListener(getResources(), bannerView, null), 3));

        // A saved stack replaces the one built from the arguments, so after recreation the grid
        // reopens at the deepest visited category, not the root.
        if (savedInstanceState != null) {
            categoryStack = savedInstanceState.getStringArrayList("categoryStack");
        }

        String rootCategory = categoryStack.get(categoryStack.size() - 1);
        boolean connected = rootCategory.equals(CONNECTED);

        // Only the connected grid enables CHOICE_MODE_MULTIPLE_MODAL, so long-press selection and
        // the disconnect action exist only there.
        if (connected) {
            noItemsTextView.setText(R.string.category_grid_no_connected_layers_message);
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            noItemsTextView.setText(R.string.category_grid_no_communities_message);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter mixes Category and Layer objects. A category drills down in place
                // within this fragment, while a layer opens its own screen.
                Object item = adapter.getItem(position);
                if (item instanceof Category) {
                    Category category = (Category)item;
                    FlurryHelper.logCategoryTappedEvent("Communities", category);
                    categoryStack.add(category.getId());
                    reloadModel();
                } else if (item instanceof Layer) {
                    // The mode is recomputed at tap time from the current top of the stack.
                    String rootCategory = categoryStack.get(categoryStack.size() - 1);
                    boolean connected = rootCategory.equals(CONNECTED);
                    Layer layer = (Layer)item;
                    FlurryHelper.logLayerTappedEvent(connected ? "Connected Layers" : "Communities", layer);
                    NavigationHelper.navigateToLayer(getActivity(), layer);
                }
            }
        });

        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
                // An uncheck is stored as false rather than removing the key, which is why
                // disconnectSelected skips false entries.
                selectMap.put(position, checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                getActivity().getMenuInflater().inflate(R.menu.connected_edit_mode, menu);
                // Copies any checks already set when the mode starts into selectMap.
                for (int i = 0; i < gridView.getCount(); i++) {
                    if (gridView.isItemChecked(i)) {
                        selectMap.put(i, true);
                    }
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                if (item.getItemId() == R.id.action_disconnect) {
                    // Order matters here. disconnectSelected must read selectMap to build its
                    // requests before deselectAll empties it, and finishing the mode then clears
                    // the map again through onDestroyActionMode.
                    disconnectSelected();
                    deselectAll();
                    actionMode.finish();
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // The list clears its checks when the mode ends, also when it is cancelled, so the
                // selection goes too; redrawing makes getView show the cells unchecked.
                selectMap.clear();
                adapter.notifyDataSetChanged();
            }
        });

        bannerView.setOnBannerSelectedListener(new BannerView.OnBannerSelectedListener() {
            @Override
            public void bannerClicked(Banner banner) {
                String rootCategory = categoryStack.get(categoryStack.size() - 1);
                boolean connected = rootCategory.equals(CONNECTED);
                FlurryHelper.logBannerTappedEvent(connected ? "Connected" : "Communities", banner);

                // A layer link takes precedence, and the activity link is used only when there is
                // no layer link. With neither link, the tap is only logged.
                if (banner.getLayerLink() != null) {
                    NavigationHelper.navigateToLayer(getActivity(), banner.getLayerLink());
                } else if (banner.getActivityLink() != null) {
                    NavigationHelper.navigateToActivity(getActivity(), banner.getActivityLink());
                }
            }

            @Override
            public void buttonClicked() {

            }
        });


        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("categoryStack", categoryStack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the grid is refetched each time the fragment comes back to
        // the foreground.
        reloadModel();
    }

    /**
     * While deeper than the root, pops one level, reloads and returns true. At the root it returns
     * false, so the caller handles back itself. For example, with stack [1, 7] back shows 1 and
     * returns true, and a second press returns false.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (categoryStack.size() > 1) {
            categoryStack.remove(categoryStack.size() - 1);
            reloadModel();
        } else {
            handled = false;
        }
        return handled;
    }

    private void deselectAll() {
        // Unchecks each cell in the grid itself and then empties selectMap, so the two records of
        // selection agree.
        for (int i = 0; i < gridView.getCount(); i++) {
            gridView.setItemChecked(i, false);
        }
        selectMap.clear();
    }

    /**
     * Chains one disconnect request per checked selectMap key with concatWith, so the requests run one
     * after another in HashMap iteration order. The cast to Layer relies on multi-select existing
     * only in connected mode, where the adapter holds only layers.
     */
    public void disconnectSelected() {
        Observable<Layer> layerObservable = null;
        for (Map.Entry<Integer, Boolean> pairs : selectMap.entrySet()) {
            if (!pairs.getValue()) {
                continue;
            }
            String layerId = ((Layer)adapter.getItem(pairs.getKey())).getId();
            Observable<Layer> nextObservable = CCMeService.get().disconnectFromLayer(layerId);

            if (layerObservable == null) {
                layerObservable = nextObservable;
            } else {
                layerObservable = layerObservable.concatWith(nextObservable);
            }
        }

        // Each emitted Layer triggers a reload. With three layers selected, the grid reloads after
        // each of the three disconnects. Because the requests are concatenated, an error ends the
        // chain and the later requests are not sent.
        bindNetworkResponse(layerObservable).subscribe(new Observer<Layer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(CategoryGridFragment.class.getName(), "Error", e);
            }

            @Override
            public void onNext(Layer layer) {
                reloadModel();
            }
        });
    }

    /**
     * Chooses the request by the top id. CONNECTED fetches the connected layers, and any other id
     * fetches that category with its layers. Each response clears and refills the adapter, so the
     * grid shows only the latest result.
     */
    private void reloadModel() {
        String rootCategory = categoryStack.get(categoryStack.size() - 1);

        if (rootCategory.equals(CONNECTED)) {
            bindNetworkResponse(CCMeService.get().getConnectedLayers()).subscribe(new Observer<Results<Layer>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e(CategoryGridFragment.class.getName(), "Error", e);
                }

                @Override
                public void onNext(Results<Layer> layerResults) {
                    int count = layerResults.getResults().size();
                    // The empty message shows only when the result list has zero items.
                    noItemsTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    adapter.clear();
                    adapter.addAll(layerResults.getResults());
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            bindNetworkResponse(CCMeService.get().getCategoryWithLayers(rootCategory)).subscribe(new Observer<Category>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e(CategoryGridFragment.class.getName(), "Error", e);
                }

                @Override
                public void onNext(Category category) {
                    // Both lists count, so a category holding only subcategories is not treated as
                    // empty.
                    int count = category.getLayers().size() + category.getSubcategories().size();
                    noItemsTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    adapter.clear();
                    // Subcategories are added before layers, so they fill the first cells of the
                    // grid.
                    adapter.addAll(category.getSubcategories());
                    adapter.addAll(category.getLayers());
                    adapter.notifyDataSetChanged();

                    if (category.getBanners().size() > 0) {
                        // The banner height is half the fragment width, e.g. a 1080 px wide view
                        // gives a 540 px banner. The grid's top padding is set to the same value,
                        // so its first row starts below the banner.
                        int bannerHeight = (int) (getView().getWidth() / 2f);
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));
                        gridView.setPadding(gridView.getPaddingLeft(), bannerHeight, gridView.getPaddingRight(), gridView.getPaddingBottom());
                    } else {
                        bannerView.setVisibility(View.GONE);
                        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingLeft(), gridView.getPaddingRight(), gridView.getPaddingBottom());
                    }

                    bannerView.setBanners(category.getBanners());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView.getWidth();
    }

    /**
     * Renders the mixed Category and Layer list as CategoryGridItem cells. The layout id passed to
     * the superclass is not used for grid cells, because getView builds its own.
     */
    private class MyArrayAdapter extends ArrayAdapter<Object> {

        public MyArrayAdapter(Context context) {
            super(context, R.layout.cell_message_list, new ArrayList<Object>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryGridItem item;

            // A recycled cell keeps its old state, so every property, including the checked state,
            // is set again for each position.
            if (convertView == null) {
                item = new CategoryGridItem(getContext());
            } else {
                item = (CategoryGridItem)convertView;
            }

            item.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));

            Object object = getItem(position);
            if (object instanceof Category) {
                Category category = (Category)object;
                item.setTitle(category.getName());
                item.setIconURL(category.getIconUrl().toString());
                // Categories are never locked. A layer is locked when its access has not been
                // granted.
                item.setLocked(false);
            } else if (object instanceof Layer) {
                Layer layer = (Layer)object;
                item.setTitle(layer.getName());
                item.setIconURL(layer.getIconUrl().toString());
                item.setLocked(!layer.isAccessGranted());
            }
            // A position missing from selectMap is drawn unchecked.
            item.setChecked(selectMap.get(position) != null ? selectMap.get(position) : false);

            return item;
        }
    }
}
