/*
 * Shows details for one survey, whose id and title come from the launching intent. The activity
 * adds a SurveyInfoFragment only on first creation and sets the title on each resume. The fragment
 * reads the id back from the activity and fetches the survey on every resume. When the survey
 * arrives, the fragment fills in the dates, links, title, body, banners and recommendations. It
 * also wires the action view so that tapping the survey action reports the start to the service
 * and then opens the survey URL in a web view.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.DateFormats;
import com.brirenix.ccme.network.datamodel.Response;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.ActionView;
import com.brirenix.ccme.widgets.ContentBodyView;
import com.brirenix.ccme.widgets.DetailHeaderView;

import rx.Observable;
import rx.Observer;

public class SurveyInfoActivity extends BaseActivity {

    public static final String EXTRAS_TITLE = "title";
    public static final String EXTRAS_ACTIVITY_ID = "activityId";

    /**
     * Read from the intent in onCreate; the fragment reads this field directly through its host
     * activity.
     */
    String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_info);

        activityId = getIntent().getStringExtra(EXTRAS_ACTIVITY_ID);

        // On re-creation the fragment manager restores the existing fragment, so adding another
        // here would show two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SurveyInfoFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getIntent().getStringExtra(EXTRAS_TITLE));
    }

    public static class SurveyInfoFragment extends BannerFragment {

        private ContentBodyView contentBodyView;
        private LinearLayout surveyInfoLinks;

        @Override
        public void onResume() {
            super.onResume();

            // Reloads on every resume, so the screen is refreshed when the user returns, for
            // example from the survey web view.
            reloadModel();
        }

        private void surveyStarted(final Activity activity) {
            // The web view opens only after the service answers this call. If the call fails, the
            // error is logged and no navigation happens.
            Observable<Response> startedSurveyCall = CCMeService.get().startedSurvey(activity.getId());

            bindNetworkResponse(startedSurveyCall)
                    .subscribe(new Observer<Response>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(SurveyInfoFragment.class.getName(), "Error", e);
                        }

                        @Override
                        public void onNext(Response response) {
                            NavigationHelper.navigateToWebView(getActivity(), activity.getSurvey().getSurveyUrl().toString(), activity.getContentTitle());
                        }
                    });
        }

        private void reloadModel() {
            // The host must be a SurveyInfoActivity, or this cast throws ClassCastException.
            SurveyInfoActivity surveyInfoActivity = (SurveyInfoActivity) getActivity();

            Observable<Activity> getSurveyCall = CCMeService.get().getSurvey(surveyInfoActivity.activityId);

            bindNetworkResponse(getSurveyCall)
                    .subscribe(new Observer<Activity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(SurveyInfoFragment.class.getName(), "Error", e);
                        }

                        @Override
                        public void onNext(final Activity activity) {
                            // onConfigureViews hid the action view and the header; they become
                            // visible only once survey data is present.
                            getActionView().setVisibility(View.VISIBLE);
                            getActionView().configureForSurvey();
                            getActionView().setOnActionClickListener(new ActionView.OnActionClickListener() {
                                @Override
                                public void onActionClick(ActionView.Type type) {
                                    // Only the SURVEY action type starts the survey; other types
                                    // are ignored.
                                    if (type == ActionView.Type.SURVEY) {
                                        surveyStarted(activity);
                                    }
                                }
                            });

                            // The availability text is built from the survey's start and finish
                            // times and shown under a bold "Available from" label.
                            String formattedDate = DateFormats.formatFullDate(activity.getSurvey().getStartAndFinishTimes());
                            getHeaderView().getDetailTextView().setText(Html.fromHtml("<strong>Available from</strong><br>" + formattedDate));
                            getHeaderView().setVisibility(View.VISIBLE);

                            contentBodyView.addActivityLinks(activity);

                            // The bold title, two line breaks and then the body paragraph are
                            // turned into styled text by Html.fromHtml.
                            Spanned span = Html.fromHtml(String.format(
                                    "<strong>%s</strong><br><br><p style='text-align: left right;'>%s</p>",
                                    activity.getContentTitle(),
                                    activity.getContentBody()
                                    )
                            );

                            contentBodyView.setText(span);

                            setBanners(activity.getBanners());

                            setRecommendedActivities(activity.getRecommendedActivities());
                        }
                    });

        }

        @Override
        public View onCreateContentView() {
            // Inflated with no parent; contentBodyView is kept so that reloadModel can fill it
            // later.
            View surveyInfoView = View.inflate(getActivity(), R.layout.content_survey_info, null);

            contentBodyView = (ContentBodyView) surveyInfoView.findViewById(R.id.content_body);

            return surveyInfoView;
        }

        @Override
        public void onConfigureViews(DetailHeaderView headerView, View actionsView) {
            // Both views stay hidden until reloadModel receives the survey.
            headerView.setVisibility(View.GONE);
            actionsView.setVisibility(View.GONE);
        }
    }
}
