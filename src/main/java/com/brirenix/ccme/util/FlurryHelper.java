/*
 * Sends tap events to Flurry analytics. Each method starts a parameter map holding the screen
 * name, adds the tapped item's fields and logs the map under a fixed event name. Every call builds
 * a new map, so the methods share no state.
 */
package com.brirenix.ccme.util;

import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.Banner;
import com.brirenix.ccme.network.datamodel.Category;
import com.brirenix.ccme.network.datamodel.Layer;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * One Flurry event per tap, with the screen it happened on and the tapped item.
 */
public class FlurryHelper {

    public static void logBannerTappedEvent(String screen, Banner banner) {
        Map<String, String> params = screenParams(screen);
        // A banner links to a layer or an activity; the other link is "null".
        params.put("Layer Id", String.valueOf(banner.getLayerLink()));
        params.put("Activity Id", String.valueOf(banner.getActivityLink()));
        FlurryAgent.logEvent("Banner Tapped", params);
    }

    public static void logCategoryTappedEvent(String screen, Category category) {
        Map<String, String> params = screenParams(screen);
        // Unlike the banner event, ids and names go in as they are, so a missing value is stored
        // as a null map value rather than the text "null".
        params.put("Id", category.getId());
        params.put("Name", category.getName());
        FlurryAgent.logEvent("Category Tapped", params);
    }

    public static void logLayerTappedEvent(String screen, Layer layer) {
        Map<String, String> params = screenParams(screen);
        params.put("Id", layer.getId());
        params.put("Name", layer.getName());
        FlurryAgent.logEvent("Layer Tapped", params);
    }

    public static void logActivitySelected(String screen, Activity activity) {
        Map<String, String> params = screenParams(screen);
        params.put("Id", activity.getId());
        params.put("Title", activity.getContentTitle());
        FlurryAgent.logEvent("Activity Selected", params);
    }

    /**
     * Every event's map starts with the Screen key; callers then add Id with Name or Title, or
     * Layer Id and Activity Id for banners.
     */
    private static Map<String, String> screenParams(String screen) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Screen", screen);
        return params;
    }
}
