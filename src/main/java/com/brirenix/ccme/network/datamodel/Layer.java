/*
 * Holds a community layer as parsed from JSON, with its nested sublayers, activities and banners.
 * connected is the only field with a setter, so code can change it on the parsed object.
 */
package com.brirenix.ccme.network.datamodel;

import java.net.URI;
import java.util.ArrayList;

/**
 * A layer (community). type is "public" or "gated"; userAccessState is "none", "requested" or
 * "granted".
 */
public class Layer {

    private String id;

    private String name;

    private URI iconUrl;

    private String type;

    private String userAccessState;

    /**
     * Left false when the JSON has no such field, as is connected.
     */
    private boolean accessGranted;

    private boolean connected;

    /**
     * Number of surveys; it stays 0 when the JSON omits the field, because Gson leaves a primitive
     * field at its default.
     */
    private int surveyCount;

    private ArrayList<Layer> layers;

    private ArrayList<Activity> activities;

    private ArrayList<Banner> banners;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public URI getIconUrl() {
        return iconUrl;
    }

    public String getType() {
        return type;
    }

    public String getUserAccessState() {
        return userAccessState;
    }

    public boolean isAccessGranted() {
        return accessGranted;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getSurveyCount() {
        return surveyCount;
    }

    /**
     * The sublayers.
     */
    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }
}
