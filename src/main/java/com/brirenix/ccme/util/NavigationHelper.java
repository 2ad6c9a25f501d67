/*
 * Starts the app's screens. Each method builds an explicit Intent for one target activity,
 * carrying the extra keys that activity declares, and starts it from the given activity. The
 * overloads that take model objects pull out ids and titles and delegate to the String versions.
 * navigateToLogin also clears the stored token and finishes the caller, while navigateToEventMap
 * builds an implicit geo: intent for a maps app instead.
 */
package com.brirenix.ccme.util;

import android.content.Intent;
import android.net.Uri;

import com.brirenix.ccme.ActivityDetailActivity;
import com.brirenix.ccme.ActivityListActivity;
import com.brirenix.ccme.LayerActivity;
import com.brirenix.ccme.LoginActivity;
import com.brirenix.ccme.MessageActivity;
import com.brirenix.ccme.SurveyInfoActivity;
import com.brirenix.ccme.SurveyListActivity;
import com.brirenix.ccme.WebViewActivity;
import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.Event;
import com.brirenix.ccme.network.datamodel.Layer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * Opens the app's screens with the extras each screen reads.
 */
public class NavigationHelper {

    /**
     * Clears the stored token and replaces the whole task with the login screen.
     */
    public static void navigateToLogin(android.app.Activity activity) {
        // The token is cleared before leaving, so the user must sign in again through
        // LoginActivity to get a new one.
        CCMeService.setAuthToken(null);
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task and leaves login
        // as its only screen, so back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Surveys open the survey screen; events and information open the detail screen.
     */
    public static void navigateToActivity(android.app.Activity ctx, Activity activity) {
        // The constant comes first, so a null activityType goes to the detail screen instead of
        // throwing.
        if ("survey".equals(activity.getActivityType())) {
            navigateToSurvey(ctx, activity);
        } else {
            // Anything other than "survey", including "event", "info" and unknown types, opens
            // ActivityDetailActivity with only the id.
            navigateToActivity(ctx, activity.getId());
        }
    }

    public static void navigateToActivity(android.app.Activity ctx, String activityId) {
        Intent intent = new Intent(ctx, ActivityDetailActivity.class);
        intent.putExtra(ActivityDetailActivity.ACTIVITY_ID, activityId);
        ctx.startActivity(intent);
    }

    /**
     * The activities travel as Gson JSON, since the model is not Parcelable.
     */
    public static void navigateToActivityList(android.app.Activity ctx, ArrayList<Activity> activities, String headerName) {
        // Must stay in step with ActivityListActivity's parser: for example, contentTitle is
        // written under content_title and read back from that key.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Intent intent = new Intent(ctx, ActivityListActivity.class);
        // The whole list, nested banners and recommended activities included, becomes one string
        // extra, so a long list makes a large intent.
        intent.putExtra(ActivityListActivity.EXTRAS_ACTIVITIES, gson.toJson(activities));
        intent.putExtra(ActivityListActivity.EXTRAS_TITLE, headerName);
        ctx.startActivity(intent);
    }

    public static void navigateToLayer(android.app.Activity ctx, Layer layer) {
        // Only the id is passed on; LayerActivity receives nothing else from the Layer object.
        navigateToLayer(ctx, layer.getId());
    }

    public static void navigateToLayer(android.app.Activity ctx, String layerId) {
        Intent intent = new Intent(ctx, LayerActivity.class);
        intent.putExtra(LayerActivity.LAYER_ID, layerId);
        ctx.startActivity(intent);
    }

    /**
     * Passes both the activity id and a title, whereas the detail screen gets only the id.
     */
    public static void navigateToSurvey(android.app.Activity ctx, String activityId, String title) {
        Intent intent = new Intent(ctx, SurveyInfoActivity.class);
        intent.putExtra(SurveyInfoActivity.EXTRAS_ACTIVITY_ID, activityId);
        intent.putExtra(SurveyInfoActivity.EXTRAS_TITLE, title);
        ctx.startActivity(intent);
    }

    public static void navigateToSurvey(android.app.Activity ctx, Activity survey) {
        navigateToSurvey(ctx, survey.getId(), survey.getContentTitle());
    }

    public static void navigateToSurveyList(android.app.Activity ctx, Layer layer) {
        Intent intent = new Intent(ctx, SurveyListActivity.class);
        // The list is keyed by the layer's id, and the layer's name becomes the list screen's
        // title extra.
        intent.putExtra(SurveyListActivity.EXTRAS_LAYER_ID, layer.getId());
        intent.putExtra(SurveyListActivity.EXTRAS_TITLE, layer.getName());
        ctx.startActivity(intent);
    }

    public static void navigateToMessage(android.app.Activity ctx, String messageId) {
        Intent intent = new Intent(ctx, MessageActivity.class);
        intent.putExtra(MessageActivity.EXTRAS_MESSAGE_ID, messageId);
        ctx.startActivity(intent);
    }

    /**
     * The url is passed on unchanged, and WebViewActivity loads it as given.
     */
    public static void navigateToWebView(android.app.Activity ctx, String url, String title) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRAS_URL, url);
        intent.putExtra(WebViewActivity.EXTRAS_TITLE, title);
        ctx.startActivity(intent);
    }

    /**
     * Hands the event's coordinates and address to the device's maps app, e.g.
     * geo:51.5,-0.1?q=1%20High%20Street. Without an address the coordinates are the query.
     */
    public static void navigateToEventMap(android.app.Activity ctx, Activity activity) {
        // The caller must pass an activity that carries an Event; its coordinates and address are
        // read from it.
        Event event = activity.getEvent();
        // Latitude and longitude are joined by string conversion; for example, 51.5 and -0.1 give
        // 51.5,-0.1.
        String position = event.getAddressLat() + "," + event.getAddressLng();
        // Uri.encode escapes the address for the query, so spaces become %20; with no address the
        // URI becomes geo:51.5,-0.1?q=51.5,-0.1.
        String query = event.getAddress() != null ? Uri.encode(event.getAddress()) : position;
        // ACTION_VIEW on a geo URI goes to whichever app handles it; if none is installed,
        // startActivity throws ActivityNotFoundException.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + query)));
    }
}
