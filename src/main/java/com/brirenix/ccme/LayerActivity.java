/*
 * Shows one layer, named by a string id in the launching intent, as a list of its activities
 * followed by its sublayers, under a banner strip when the layer has banners. The activity reads
 * the id in onCreate and adds a LayerFragment only on a fresh start. The fragment reads the id
 * back from its host on each resume. reloadModel merges the layer with the user's connected layers
 * and marks the connected entries. It then redraws the list, banner, overlay and request button
 * from that result. Connect, disconnect and request-access taps call the service, and on success
 * they lead back to reloadModel, so the screen is rebuilt from a fresh fetch.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.Banner;
import com.brirenix.ccme.network.datamodel.Layer;
import com.brirenix.ccme.network.datamodel.Response;
import com.brirenix.ccme.network.datamodel.Results;
import com.brirenix.ccme.util.FlurryHelper;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.BannerScrollListener;
import com.brirenix.ccme.widgets.BannerView;
import com.brirenix.ccme.widgets.OnScrollListenerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.functions.Func2;

public class LayerActivity extends BaseActivity {
    public static final String LAYER_ID = "layerId";

    /**
     * Set once from the intent extra and read by LayerFragment through a cast of its host
     * activity. It is null when the intent carries no such extra.
     */
    String layerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer);

        layerId = getIntent().getStringExtra(LAYER_ID);

        // On restore the fragment manager brings back the fragment it already holds. Adding one
        // here too would place a second LayerFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LayerFragment())
                    .commit();

        }

		getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.layer, menu);
        return true;
    }


    /**
     * Owns the screen's views and the last loaded layer. Every network result goes through
     * reloadModel, which rebuilds the whole view state from that layer.
     */
    public static class LayerFragment extends BaseFragment {

        @InjectView(R.id.fragment_layer_banner)
        BannerView bannerView;

        @InjectView(R.id.fragment_layer_list_view)
        ListView listView;

        @InjectView(R.id.gated_layer_overlay)
        View gatedLayerOverlay;

        @InjectView(R.id.request_access_button)
        Button requestAccessButton;

        MyArrayAdapter adapter;

        ArrayList<Layer> connectedLayers;

		/**
		 * The layer from the latest reloadModel result. It stays null until the first onNext, yet
		 * the activity-tap and request-access handlers read it.
		 */
		Layer layer;

		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_layer, container, false);
            // Fills the four annotated view fields. It must come before the listener and adapter
            // setup below, which dereference them.
            ButterKnife.inject(this, rootView);


            listView.setOnScrollListener(new OnScrollListenerAdapter(
                    new BannerScrollListener(getResources(), bannerView, getActivity().getActionBar())));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The item is either an Activity or a Layer, because onNext fills the adapter
                    // with only those two lists.
                    Object obj = parent.getItemAtPosition(position);
                    if (obj instanceof Activity) {
                        // pop up dialog if it is not connected
                        if (layer.isConnected()) {
                            Activity activity = (Activity)obj;
                            NavigationHelper.navigateToActivity(getActivity(), activity);
                            FlurryHelper.logActivitySelected("Layers", activity);
                            
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Please Connect")
                                    .setMessage("You must be connected to this community to view this")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    } else if (obj instanceof Layer) {
                    	// This local shadows the field, so navigation and logging use the tapped
                    	// sublayer, not the displayed one.
                    	Layer layer = (Layer)obj;
                        NavigationHelper.navigateToLayer(getActivity(), layer);
                        FlurryHelper.logLayerTappedEvent("Layers", layer);
                    }
                }
            });

            requestAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAccessToLayer();
                }
            });


            // The adapter starts empty. It is filled by the reloadModel call made from onResume.
            adapter = new MyArrayAdapter(getActivity());
            listView.setAdapter(adapter);

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refetches on each resume, so connection and access changes made on other screens
            // show up when the user comes back.
            reloadModel();
        }

        private void reloadModel() {
            String layerId = ((LayerActivity)getActivity()).layerId;
            // combineLatest calls the combiner only after both sources have emitted. Later
            // emissions from either one run it again. For example, if the connected results hold
            // ids A and C and the layer is A with sublayers B and C, then A and C get
            // connected=true and B keeps its fetched flag.
            Observable<Layer> layerObservable = Observable.combineLatest(
                CCMeService.get().getConnectedLayers(),
                CCMeService.get().getLayer(layerId),
                new Func2<Results<Layer>, Layer, Layer>() {
                    @Override
                    public Layer call(Results<Layer> connectedLayers, Layer layer) {
                        // The loop only ever sets flags to true. An entry missing from the
                        // connected results keeps whatever flag the service returned.
                        for (Layer connected : connectedLayers.getResults()) {
                            if (layer.getId().equals(connected.getId())) {
                                layer.setConnected(true);
                            }


                            // This inner loop sits inside the outer loop, so every connected id is
                            // compared with every sublayer.
                            for (Layer sublayer : layer.getLayers()) {
                                if (sublayer.getId().equals(connected.getId())) {
                                    sublayer.setConnected(true);
                                }
                            }
                        }
                        return layer;
                    }
                });

            bindNetworkResponse(
                layerObservable
            ).subscribe(new Observer<Layer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // todo: show error dialog
                    Log.e(LayerActivity.class.getName(), "Error", e);
                }

                @Override
                public void onNext(final Layer layer) {
                    // Kept for the item-click and request-access handlers, which run later and
                    // read the field.
                    LayerFragment.this.layer = layer;



                    // Rows come out with all activities first and then all sublayers, in their
                    // fetched order.
                    adapter.clear();

                    adapter.addAll(layer.getActivities());
                    adapter.addAll(layer.getLayers());

                    adapter.notifyDataSetChanged();

                    if (layer.getBanners().size() > 0) {
                        // calculate height
                        int height = (int) (getView().getWidth() / 2f);
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

                        // update listview padding
                        listView.setPadding(0, height, 0, 0);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, height, 0, 0);
                        gatedLayerOverlay.setLayoutParams(params);
                    } else {
                        bannerView.setVisibility(View.GONE);

                        // With no banners, the list and overlay are offset by the action bar
                        // height instead, so the first row is not drawn under the bar.
                        listView.setPadding(0, getActivity().getActionBar().getHeight(), 0, 0);


                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, getActivity().getActionBar().getHeight(), 0, 0);
                        gatedLayerOverlay.setLayoutParams(params);
                    }

                    // The overlay covers the list whenever access is not granted.
                    gatedLayerOverlay.setVisibility(layer.isAccessGranted() ? View.GONE : View.VISIBLE);
                    // The button text changes only for gated layers in state "none" or
                    // "requested". "none" leaves the button enabled to send a request, and
                    // "requested" disables it. Any other type or state keeps the text and enabled
                    // flag the button already had.
                    if (layer.getType().equals("gated")) {
                        if (layer.getUserAccessState().equals("none")) {
                            requestAccessButton.setText(getResources().getString(R.string.layer_request_access_button_title));
                            requestAccessButton.setEnabled(true);
                        } else if (layer.getUserAccessState().equals("requested")) {
                            requestAccessButton.setText(getResources().getString(R.string.layer_requested_button_title));
                            requestAccessButton.setEnabled(false);
                        }
                    }

                    // The banner's connect button is shown only when access is granted, matching
                    // the overlay.
                    bannerView.setButtonVisible(layer.isAccessGranted());
                    bannerView.setBanners(layer.getBanners());

                    // With sublayers, the title reads as connect-all or disconnect-all. Either way
                    // buttonClicked calls toggleLayerConnections. For a layer with no sublayers,
                    // that acts on the layer alone.
                    if (layer.getLayers().size() > 0) {
                    	bannerView.setButtonTitle(layer.isConnected() ? getResources().getString(R.string.layer_disconnect_all_button_title)
                            : getResources().getString(R.string.layer_connect_all_button_title));
                    } else {
                    	bannerView.setButtonTitle(layer.isConnected() ? getResources().getString(R.string.layer_disconnect_button_title)
                            : getResources().getString(R.string.layer_connect_button_title));
                    }

                    // A new listener is set on each reload, so buttonClicked captures the layer
                    // just received.
                    bannerView.setOnBannerSelectedListener(new BannerView.OnBannerSelectedListener() {
						@Override
						public void bannerClicked(Banner banner) {
					    	FlurryHelper.logBannerTappedEvent("Layers", banner);

							// A layer link wins over an activity link. A banner with neither link
							// is only logged.
							if (banner.getLayerLink() != null) {
								NavigationHelper.navigateToLayer(getActivity(), banner.getLayerLink());
							} else if (banner.getActivityLink() != null) {
								NavigationHelper.navigateToActivity(getActivity(), banner.getActivityLink());
							}
						}

						@Override
						public void buttonClicked() {
                            toggleLayerConnections(layer);
						}
                    });

                }
            });

        }

        /**
         * The direction comes from the parent's flag alone. Every sublayer is then connected or
         * disconnected to match, whatever its own state.
         */
        public void toggleLayerConnections(Layer layer) {
            if (layer.isConnected()) {
                disconnectFromAllLayers(layer);
            } else {
                connectToAllLayers(layer);
            }
        }

        /**
         * Used by the per-row buttons, and it acts on just that one layer.
         */
        public void toggleLayerConnection(Layer layer) {
            if (layer.isConnected()) {
                disconnectFromLayer(layer);
            } else {
                connectToLayer(layer);
            }
        }

        /**
         * Reads the field layer, so it depends on an earlier reloadModel result. The screen
         * reloads only after the user taps OK in the success dialog.
         */
        private void requestAccessToLayer() {
        	bindNetworkResponse(CCMeService.get().requestAccessToGatedLayer(layer.getId()))
        		.subscribe(new Observer<Response>() {
					@Override
					public void onCompleted() {
						
					}

					@Override
					public void onError(Throwable e) {
						Log.e(LayerActivity.class.getName(), "Error", e);
					}

					@Override
					public void onNext(Response response) {
						new AlertDialog.Builder(getActivity())
							.setTitle(getResources().getString(R.string.dialog_success_title))
							.setMessage(response.getUserMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    reloadModel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
					}
        			
        		});
        		
        }

        protected void connectToAllLayers(Layer layer) {
            new ProgressDialog(getActivity());
            ((BaseActivity)getActivity()).setLoading(true);

            // The parent request comes first, and each sublayer request is appended with
            // concatWith, so they run one after another. A failing sublayer emits null instead of
            // ending the chain. A failing parent request goes to onError, and the sublayer
            // requests after it never run. For parent P with sublayers S1 and S2, the sequence is
            // P, then S1 or null, then S2 or null.
            Observable<Layer> layerObservable = CCMeService.get().connectToLayer(layer.getId());
            for (Layer sublayer : layer.getLayers()) {

                Observable<Layer> obs = CCMeService.get().connectToLayer(sublayer.getId())
                    .onErrorReturn(new Func1<Throwable, Layer>() {
                        @Override
                        public Layer call(Throwable throwable) {
                            // ignore sublayer errors
                            return null;
                        }
                    });
                layerObservable = layerObservable.concatWith(obs);
            }
            // takeLast(1) holds back every item but the final one. onNext therefore fires once,
            // after all requests finish, and reloadModel runs a single time. The value it receives
            // may be null and is not used.
            bindNetworkResponse(layerObservable.takeLast(1))
                .subscribe(new Observer<Layer>() {
					@Override
					public void onCompleted() {
						
					}

					// The loading state is cleared here as well as in onNext, so a failed parent
					// request does not leave it switched on.
					@Override
					public void onError(Throwable e) {
                        // handle error
                        Log.e(LayerActivity.class.getName(), "Error", e);
                        ((BaseActivity)getActivity()).setLoading(false);

					}

					@Override
					public void onNext(Layer response) {
						reloadModel();
                        ((BaseActivity)getActivity()).setLoading(false);

                    }
        			
        		});

        }

        /**
         * Does the same as connectToAllLayers in the opposite direction, with the same ordering,
         * sublayer error handling and single reload at the end.
         */
        protected void disconnectFromAllLayers(Layer layer) {
            ((BaseActivity)getActivity()).setLoading(true);

            // A parent failure ends the chain before any sublayer request runs, and onError clears
            // the loading state.
            Observable<Layer> layerObservable = CCMeService.get().disconnectFromLayer(layer.getId());

            for (Layer sublayer : layer.getLayers()) {
                Observable<Layer> obs = CCMeService.get().disconnectFromLayer(sublayer.getId())
                    .onErrorReturn(new Func1<Throwable, Layer>() {
                        @Override
                        public Layer call(Throwable throwable) {
                            // ignore sublayer errors
                            return null;
                        }
                    });
                layerObservable = layerObservable.concatWith(obs);
            }

            // Only the last result passes through, so the screen reloads once after the parent and
            // every sublayer have been tried.
            bindNetworkResponse(layerObservable.takeLast(1))
                .subscribe(new Observer<Layer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // handle error
                        Log.e(LayerActivity.class.getName(), "Error", e);
                        ((BaseActivity)getActivity()).setLoading(false);

                    }

                    @Override
                    public void onNext(Layer response) {
                        reloadModel();
                        ((BaseActivity)getActivity()).setLoading(false);
                    }

                });

        }

        /**
         * Changes a single layer. On success it reloads, and on error it only logs, without
         * touching the loading state.
         */
        protected void disconnectFromLayer(Layer layer) {
        	bindNetworkResponse(CCMeService.get().disconnectFromLayer(layer.getId()))
        		.subscribe(new Observer<Layer>() {
					@Override
					public void onCompleted() {
						
					}

					@Override
					public void onError(Throwable e) {
						Log.e(LayerActivity.class.getName(), "Error", e);
					}

					@Override
					public void onNext(Layer response) {
						reloadModel();
					}
        			
        		});
        		
        }
        	
        /**
         * Mirrors disconnectFromLayer. Success triggers reloadModel so the row's button label
         * follows the new state.
         */
        protected void connectToLayer(Layer layer) {
        	bindNetworkResponse(CCMeService.get().connectToLayer(layer.getId()))
        		.subscribe(new Observer<Layer>() {
					@Override
					public void onCompleted() {
						
					}

					@Override
					public void onError(Throwable e) {
						Log.e(LayerActivity.class.getName(), "Error", e);
					}

					@Override
					public void onNext(Layer response) {
						reloadModel();
					}
        			
        		});
        		
        }
        	
        /**
         * Holds a mix of Activity and Layer items and draws both with the same row layout. Only
         * layer rows show the action button and the lock icon.
         */
        private class MyArrayAdapter extends ArrayAdapter<Object> {
            public MyArrayAdapter(Context context) {
                super(context, R.layout.cell_layer_activity, new ArrayList<Object>());
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View view = convertView;
                // Rows are recycled, so each branch below sets the button and lock visibility
                // itself. Without that, a row reused from a layer would keep its button when it
                // shows an activity.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.cell_layer_activity, parent, false);
                }

                final Object item = getItem(pos);

                TextView title = (TextView) view.findViewById(R.id.layer_cell_title);
                ImageView icon = (ImageView) view.findViewById(R.id.layer_cell_icon);
                ImageView lock = (ImageView) view.findViewById(R.id.layer_cell_icon_locked);
                final Button button = (Button) view.findViewById(R.id.layer_cell_button);

                if (item instanceof Layer) {
                    final Layer layer = (Layer)item;

                    title.setText(layer.getName());

                    // Labels are chosen in this order: connected gives disconnect, and public or a
                    // null access state gives connect. For a gated layer the label follows the
                    // access state, and an unknown state falls back to request access. For
                    // example, a gated, unconnected layer in state "requested" shows the requested
                    // title.
                    if (layer.isConnected()) {
                        button.setText(getResources().getString(R.string.layer_disconnect_button_title));
                    } else if (layer.getType().equals("public") || layer.getUserAccessState() == null) {
                        button.setText(getResources().getString(R.string.layer_connect_button_title));

                    } else if (layer.getType().equals("gated")) {
                        if (layer.getUserAccessState().equals("none")) {
                            button.setText(getResources().getString(R.string.layer_request_access_button_title));
                        } else if (layer.getUserAccessState().equals("requested")) {
                            button.setText(getResources().getString(R.string.layer_requested_button_title));
                        } else if (layer.getUserAccessState().equals("granted")) {
                            button.setText(getResources().getString(R.string.layer_connect_button_title));
                        } else {
                            button.setText(getResources().getString(R.string.layer_request_access_button_title));
                        }
                    }
                    button.setVisibility(View.VISIBLE);

                    lock.setVisibility(layer.isAccessGranted() ? View.GONE : View.VISIBLE);
                    Picasso.with(getContext()).load(layer.getIconUrl().toString()).into(icon);

                    // Only layers with access granted get a toggle listener. Other rows have
                    // clicking turned off instead.
                    if (layer.isAccessGranted()) {
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleLayerConnection(layer);
                            }
                        });
                    } else {
                        button.setClickable(false);
                    }
                } else if (item instanceof Activity) {
                    Activity activity = (Activity)item;

                    title.setText(activity.getContentTitle());

                    button.setVisibility(View.GONE);
                    lock.setVisibility(View.GONE);

                    String url = activity.getIconUrl().toString();
                    // Picasso rejects an empty path but accepts null, so an empty URL is swapped
                    // for null before loading.
                    if (url != null && url.isEmpty()) {
                        url = null; // turn it null to clear the previous
                    }
                    Picasso.with(getContext()).load(url).into(icon);
                }

                return view;
            }
        }
    }
}
