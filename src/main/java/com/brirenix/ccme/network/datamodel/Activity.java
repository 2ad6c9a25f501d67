/*
 * Holds one activity as Gson parses it from JSON, which is also how ActivityListActivity reads it
 * back from an intent extra. Its fields have only getters. An activity can nest banners and
 * recommended activities, the latter of this same type.
 */
package com.brirenix.ccme.network.datamodel;

import java.net.URI;
import java.util.ArrayList;

/**
 * An activity of a layer. activityType is "event" (event is set), "info" or "survey" (survey is
 * set).
 */
public class Activity {

    private String id;

    /**
     * NavigationHelper compares this with "survey" to choose between the survey screen and the
     * detail screen.
     */
    private String activityType;

    private String contentTitle;

    private String contentBody;

    private URI iconUrl;

    private Event event;

    private Survey survey;

    private ArrayList<Banner> banners;

    private ArrayList<Activity> recommendedActivities;

    public String getId() {
        return id;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentBody() {
        return contentBody;
    }

    public URI getIconUrl() {
        return iconUrl;
    }

    public Event getEvent() {
        return event;
    }

    public Survey getSurvey() {
        return survey;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public ArrayList<Activity> getRecommendedActivities() {
        return recommendedActivities;
    }
}
