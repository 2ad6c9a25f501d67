package com.brirenix.ccme.network.datamodel;

import java.net.URI;

/**
 * A banner image that links to a layer (layerLink, a layer id) or to an activity
 * (activityLink, an activity id).
 */
public class Banner {

    private URI imageUrl;

    private String layerLink;

    private String activityLink;

    public URI getImageUrl() {
        return imageUrl;
    }

    public String getLayerLink() {
        return layerLink;
    }

    public String getActivityLink() {
        return activityLink;
    }
}
