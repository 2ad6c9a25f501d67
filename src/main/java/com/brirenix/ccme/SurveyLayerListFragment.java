/*
 * Lists the layers that have surveys, each with its icon, name and survey count, and opens that
 * layer's survey list when its row is tapped. The list is fetched on every resume and replaces the
 * adapter contents entirely. The adapter it fills is created in onCreateView, which runs before
 * onResume.
 */
package com.brirenix.ccme;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Layer;
import com.brirenix.ccme.network.datamodel.Results;
import com.brirenix.ccme.util.NavigationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SurveyLayerListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SurveyLayerListFragment extends BaseFragment implements NavigationItemBaseFragment {


    /**
     * Set by ButterKnife.inject in onCreateView.
     */
    @InjectView(R.id.fragment_survey_layer_list_view) ListView listView;

    /**
     * Starts empty and is filled by each reloadModel response.
     */
    MyArrayAdapter adapter;

    public SurveyLayerListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SurveyLayerListFragment.
     */

    public static SurveyLayerListFragment newInstance() {
        SurveyLayerListFragment fragment = new SurveyLayerListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches again on every resume so names and survey counts are current when the user comes
        // back.
        reloadModel();
    }

    private void reloadModel() {
        Observable<Results<Layer>> call = CCMeService.get().getLayersWithSurveys();

        bindNetworkResponse(call)
                .subscribe(new Observer<Results<Layer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(SurveyLayerListFragment.class.getName(), "Error", e);
                    }

                    @Override
                    public void onNext(Results<Layer> layers) {
                        // Clearing first means a reload replaces the rows instead of appending
                        // duplicates.
                        adapter.clear();
                        adapter.addAll(layers.getResults());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_survey_layer_list, container, false);
        ButterKnife.inject(this, rootView);

        adapter = new MyArrayAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The tapped row's layer is passed to navigation, which opens its survey list.
                Layer layer = adapter.getItem(position);

                NavigationHelper.navigateToSurveyList(getActivity(), layer);
            }
        });

        return rootView;
    }

    @Override
    public NavigationDrawerFragment.SidebarNavigationItem getItem() {
        return NavigationDrawerFragment.SidebarNavigationItem.Survey;
    }

    private class MyArrayAdapter extends ArrayAdapter<Layer> {

        public MyArrayAdapter(Context context) {
            // The backing list starts empty. getView inflates the row layout itself, so the
            // resource id passed here is not used to build rows.
            super(context, R.layout.cell_survey_layer_list, new ArrayList<Layer>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A row is inflated only when no recycled view is offered.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.cell_survey_layer_list, parent, false);
            }
            Layer layer = getItem(position);
            // There is no holder, so the three child views are looked up on every bind.
            TextView titleTextView = (TextView) rowView.findViewById(R.id.cell_survey_layer_list_title);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.cell_survey_layer_list_icon);
            TextView countTextView = (TextView) rowView.findViewById(R.id.cell_survey_layer_list_count);
            titleTextView.setText(layer.getName());

            // Appending an empty string turns the count into text, so setText shows it as
            // characters and does not treat it as a resource id.
            countTextView.setText(layer.getSurveyCount()+"");

            // Each bind starts a Picasso load into the row's ImageView, which replaces any earlier
            // request for that recycled view.
            Picasso.with(getContext()).load(layer.getIconUrl().toString()).into(imageView);

            return rowView;
        }
    }
}
