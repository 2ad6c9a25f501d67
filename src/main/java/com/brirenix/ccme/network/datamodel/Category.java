/*
 * Holds one node of the community category tree as parsed from JSON. Subcategories nest Category
 * objects to any depth, while layers and banners are the items shown at this level.
 */
package com.brirenix.ccme.network.datamodel;

import java.net.URI;
import java.util.ArrayList;

/**
 * A category of communities: its subcategories, its layers and its banners.
 */
public class Category {

    /**
     * Logged as the Id parameter of FlurryHelper's category event.
     */
    private String id;

    private String name;

    private URI iconUrl;

    private ArrayList<Category> subcategories;

    private ArrayList<Layer> layers;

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

    public ArrayList<Category> getSubcategories() {
        return subcategories;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }
}
