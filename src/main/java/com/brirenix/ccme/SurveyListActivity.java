/*
 * Shows the surveys of one layer as a tappable list. The activity reads the layer id and title
 * from its intent extras and adds a SurveyListFragment on first creation. On each resume the
 * fragment asks the service for that layer's surveys and replaces its adapter's items with the
 * result. Tapping a row hands that row's Activity item to the navigation helper.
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
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.Results;
import com.brirenix.ccme.util.NavigationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observer;

public class SurveyListActivity extends BaseActivity {

	public static final String EXTRAS_TITLE = "title";
	public static final String EXTRAS_LAYER_ID = "layerId";

	private String layerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_list);
		// The fragment reads this through a cast of getActivity(), so it must be set here before
		// the fragment resumes. A missing extra leaves it null.
		layerId = getIntent().getStringExtra(EXTRAS_LAYER_ID);

		// After recreation the fragment manager restores the earlier fragment itself, so adding
		// one again would stack a second list in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new SurveyListFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title always follows the current intent's extra.
		setTitle(getIntent().getStringExtra(EXTRAS_TITLE));
	}

	public static class SurveyListFragment extends BaseFragment {

		@InjectView(R.id.fragment_survey_list_view) ListView listView;

		MyArrayAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_survey_list,
					container, false);
			// Must come before the adapter setup, since injection is what assigns listView.
			ButterKnife.inject(this, rootView);

			adapter = new MyArrayAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the adapter's current items, which the last network
					// response filled.
					Activity activity = adapter.getItem(position);
					NavigationHelper.navigateToSurvey(getActivity(), activity);
				}
			});

			return rootView;
		}

		@Override public void onResume() {
			super.onResume();
			// Fetching here rather than in onCreateView refreshes the list each time the screen
			// returns to the foreground.
			reloadModel();
		}

		private void reloadModel() {
			// The cast assumes the fragment is only hosted by SurveyListActivity. Any other host
			// throws ClassCastException here.
			final SurveyListActivity activity = (SurveyListActivity) getActivity();
			bindNetworkResponse(CCMeService.get().getSurveysForLayer(activity.layerId))
					.subscribe(new Observer<Results<Activity>>() {
						@Override public void onCompleted() {
						}

						// Only logs, so on failure the list keeps whatever the previous response
						// showed.
						@Override public void onError(Throwable e) {
							Log.e(SurveyListFragment.class.getName(), "Error", e);
						}

						@Override public void onNext(Results<Activity> activities) {
							// Clearing first makes each response replace the list instead of
							// appending duplicates on every resume.
							adapter.clear();
							adapter.addAll(activities.getResults());
							adapter.notifyDataSetChanged();
						}
					});
		}

		private class MyArrayAdapter extends ArrayAdapter<Activity> {

			public MyArrayAdapter(Context context) {
				// Starts with an empty, growable list, so clear and addAll work on it.
				super(context, R.layout.cell_survey_list, new ArrayList<Activity>());
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = convertView;
				// A recycled row already has the inflated layout, so only new rows are inflated.
				if (rowView == null) {
					LayoutInflater inflater =
							(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.cell_survey_list, parent, false);
				}

				Activity activity = getItem(position);

				TextView titleTextView = (TextView) rowView.findViewById(R.id.cell_survey_list_title);
				ImageView imageView = (ImageView) rowView.findViewById(R.id.cell_survey_list_icon);

				titleTextView.setText(activity.getContentTitle());
				// The icon loads asynchronously. Loading into a reused ImageView replaces that
				// view's pending request, so a scrolled row shows its own icon.
				Picasso.with(getContext()).load(activity.getIconUrl().toString()).into(imageView);

				return rowView;
			}
		}
	}
}
