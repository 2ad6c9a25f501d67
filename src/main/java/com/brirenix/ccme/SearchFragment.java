/*
 * Shows live search results in a list grouped under sticky category headers, and queries the
 * service again on every change of the search box text. Each query is stored in latestQuery. That
 * value is saved with the instance state, replayed when the options menu is rebuilt, and used to
 * drop responses for queries that are no longer current. Tapping a result opens a screen chosen by
 * its category. Information, Surveys and Events results that are not viewable first offer to
 * connect to the result's parent communities, and the current query is searched again once the
 * connection succeeds.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Layer;
import com.brirenix.ccme.network.datamodel.LayerIdSet;
import com.brirenix.ccme.network.datamodel.SearchResults;
import com.brirenix.ccme.util.NavigationHelper;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchFragment extends BaseFragment implements NavigationItemBaseFragment {

    /**
     * Set by ButterKnife.inject in onCreateView, so it is null before the view exists.
     */
    @InjectView(R.id.fragment_search_list) StickyListHeadersListView listView;
    /**
     * Created in onCreateView; search() writes results into it, so it must exist before any search
     * runs.
     */
    MyAdapter adapter;

    private SearchView searchView;
    /**
     * Last text passed to search(), or the text restored from saved state. It is compared with
     * each response's metadata query, saved under STATE_QUERY and re-searched after a connect.
     */
    private String latestQuery = null;

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Without this, onCreateOptionsMenu is never called, and that is where the SearchView is
        // wired up and a restored query is replayed.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        ButterKnife.inject(this, rootView);

        // Only the text is restored here; the search itself runs from onCreateOptionsMenu once the
        // SearchView exists.
        if (savedInstanceState != null) {
            latestQuery = savedInstanceState.getString(STATE_QUERY);
        }

        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchResults.Result result = (SearchResults.Result) adapter.getItem(position);
                // The category comes from the same results and position as the sticky header, so a
                // row always acts on the category it is shown under.
                final SearchResults.Category category = adapter.getSearchResults().getCategory(position);

                // Only Information, Surveys and Events check isViewable; Messages and Communities
                // navigate at once.
                switch(category){
                    case Information:
                        if(!result.isViewable()){
                            showNotConnectedDialog(result);
                        } else {
                            NavigationHelper.navigateToActivity(getActivity(), result.getId());
                        }
                        break;
                    case Surveys:
                        if(!result.isViewable()){
                            showNotConnectedDialog(result);
                        } else {
                            NavigationHelper.navigateToSurvey(getActivity(), result.getId(), result.getTitle());
                        }
                        break;
                    case Events:
                        if(!result.isViewable()){
                            showNotConnectedDialog(result);
                        } else {
                            NavigationHelper.navigateToActivity(getActivity(), result.getId());
                        }
                        break;
                    case Messages:
                        NavigationHelper.navigateToMessage(getActivity(), result.getId());
                        break;
                    case Communities:
                        NavigationHelper.navigateToLayer(getActivity(), result.getId());
                        break;
                }

            }
        });

        return rootView;
    }

    /**
     * Cancel only closes the dialog. Connect closes it and starts connecting to the communities of
     * this same result.
     */
    private void showNotConnectedDialog(final SearchResults.Result result){
        Log.w(SearchFragment.class.getName(), "not connected");
        new AlertDialog.Builder(getActivity())
                .setTitle("Please connect to community")
                .setMessage("You must be connected to the community to view this")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        connectToLayers(result);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void connectToLayers(SearchResults.Result result) {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until onNext or
        // onError dismisses it.
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Connecting", "Please wait...", true, false);
        // The request names every parent community of the tapped result, wrapped in a LayerIdSet.
        final Observable<Layer> call = CCMeService.get().connectToLayers(new LayerIdSet(result.getParentCommunities()));

        bindNetworkResponse(call).subscribe(new Observer<Layer>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
                Log.w(SearchFragment.class.getName(), "could not connect: "+e);
                loading.dismiss();
            }

            @Override
            public void onNext(Layer layer) {
                Log.w(SearchFragment.class.getName(), "connected!!!");
                // Runs the current query again so the list reflects the new connection, for
                // example a result whose isViewable is now true.
                search(latestQuery);
                loading.dismiss();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_search, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchViewItem.getActionView();

        // Keeps the search field expanded instead of showing it as a collapsed icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each keystroke already ran a search in onQueryTextChange, so submit adds
                // nothing; returning true marks it as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });

        // After a rotation the restored query is put back in the box without submitting it, and
        // its results are fetched again.
        if (latestQuery != null) {
            searchView.setQuery(latestQuery, false);
            search(latestQuery);
        }

    }

    /**
     * Bundle key under which latestQuery is saved and restored.
     */
    static final String STATE_QUERY = "query";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_QUERY, latestQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reports this fragment's drawer item to the host, which must be a MainActivity or the cast
     * throws ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).onSectionAttached(getItem());
    }

    private void search(String query) {
        latestQuery = query;

        // An empty query clears the list straight away with no network call.
        if (query.length() == 0) {
            adapter.setSearchResults(null);
            adapter.notifyDataSetChanged();
        } else {
            Observable<SearchResults> call = CCMeService.get().search(query);
            bindNetworkResponse(call)
                    .filter(new Func1<SearchResults, Boolean>() {
                        @Override
                        public Boolean call(SearchResults searchResults) {
                            // Drops stale responses. If the user types "ab" then "abc", a reply
                            // for "ab" that arrives after latestQuery became "abc" fails this
                            // check and is not shown.
                            return latestQuery.equals(searchResults.getMetadata().getQuery());
                        }
                    }).subscribe(new Observer<SearchResults>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(SearchFragment.class.getName(), "Error", e);
                }

                @Override
                public void onNext(SearchResults searchResults) {
                    // The whole result set is replaced rather than merged.
                    adapter.setSearchResults(searchResults);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public NavigationDrawerFragment.SidebarNavigationItem getItem() {
        return NavigationDrawerFragment.SidebarNavigationItem.Search;
    }

    /**
     * Adapts one SearchResults object to list rows and sticky headers, with rows and headers both
     * indexed by flat position.
     */
    public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private SearchResults searchResults;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public SearchResults getSearchResults() {
            return searchResults;
        }

        public void setSearchResults(SearchResults searchResults) {
            this.searchResults = searchResults;
        }

        @Override
        public int getCount() {
            // Positions 0 to totalCount-1 are passed to getResult and getCategory, so both must
            // cover that range. Null results give an empty list.
            return searchResults == null ? 0 : searchResults.getTotalCount();
        }

        @Override
        public Object getItem(int position) {
            return searchResults == null ? null : searchResults.getResult(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is none to recycle. Its views are kept in a
            // holder tag so that later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cell_search_result, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.cell_search_result_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.cell_search_result_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchResults.Result result = (SearchResults.Result) getItem(position);

            // Title and detail are shown on two lines of one TextView.
            holder.title.setText(result.getTitle() + "\n" + result.getDetail());

            // The icon load is skipped when the URL is null or empty; a recycled row's icon is cleared.
            if (result.getIconUrl() != null && result.getIconUrl().toString().length() > 0) {
                Picasso.with(getActivity()).load(result.getIconUrl().toString()).into(holder.icon);
            } else {
                Picasso.with(getActivity()).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final HeaderViewHolder holder;

            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.header_search_category, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.header_search_category_title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // The header shows the category enum constant's name, for example "Surveys".
            String headerText = searchResults.getCategory(position).name();

            holder.title.setText(headerText);

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The category ordinal is the header id. Rows whose ids are equal share one sticky
            // header, so results must arrive grouped by category to show one header per group.
            return searchResults.getCategory(position).ordinal();
        }

        class ViewHolder {
            public ImageView icon;
            public TextView title;
        }

        class HeaderViewHolder {
            public TextView title;
        }
    }
}
