/*
 * Models a search response as query metadata plus five result lists, and lets one flat list view
 * walk all results as a single sequence. The lists are laid end to end in a fixed order: events,
 * info, layers, messages, surveys. getTotalCount gives the combined length, and getCategory and
 * getResult map a flat position back to its list and to its index inside that list. Both lookups
 * must keep this same order, and every list in Results must be non-null before any of the three
 * methods is called.
 */
package com.brirenix.ccme.network.datamodel;

import java.net.URI;
import java.util.ArrayList;

/**
 * Response to a search request.
 */
public class SearchResults {

    private Metadata metadata;

    private Results results;

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public Results getResults() {
        return results;
    }

    public void setResults(Results results) {
        this.results = results;
    }

    /**
     * Sum of the five list sizes, which is the number of flat positions; for example 2 events, 3
     * info, 1 layer and no messages or surveys give 6.
     */
    public int getTotalCount() {
        return (
                results.events.size() +
                results.info.size() +
                results.layers.size() +
                results.messages.size() +
                results.surveys.size());
    }

    /**
     * Walks the lists in flat order, with marker holding the total size of all earlier lists; each
     * branch first adds the previous list's size to marker, then tests whether position falls
     * before the end of the current list. With 2 events, 3 info and 1 layer, position 4 fails 4 <
     * 2, then marker becomes 2 and 4 < 5 picks Information; position 6 runs past every list and
     * yields Unknown. Layers are reported as Communities.
     */
    public Category getCategory(int position) {
        Category category;
        int marker = 0;

        if (position < results.events.size()) {
            category = Category.Events;
        } else if (position < (marker += results.events.size()) +
                results.info.size()) {
            category = Category.Information;
        } else if (position < (marker += results.info.size()) +
                results.layers.size()) {
            category = Category.Communities;
        } else if (position < (marker += results.layers.size()) +
                results.messages.size()) {
            category = Category.Messages;
        } else if (position < (marker += results.messages.size()) +
                results.surveys.size()) {
            category = Category.Surveys;
        } else {
            category = Category.Unknown;
        }

        return category;
    }

    /**
     * Uses the same running marker as getCategory and returns the item at position minus marker in
     * the matching list; with 2 events and 3 info, position 4 returns info index 2. A position
     * past the last list returns null. Position must not be negative, because a negative value
     * passes the first test and is handed to events.get.
     */
    public Result getResult(int position) {
        Result result = null;
        int marker = 0;

        if (position < results.events.size()) {
            result = results.events.get(position);
        } else if (position < (marker += results.events.size()) +
                results.info.size()) {
            result = results.info.get(position - marker);
        } else if (position < (marker += results.info.size()) +
                results.layers.size()) {
            result = results.layers.get(position - marker);
        } else if (position < ( marker += results.layers.size()) +
                results.messages.size()) {
            result = results.messages.get(position - marker);
        } else if (position < (marker += results.messages.size()) +
                results.surveys.size()) {
            result = results.surveys.get(position - marker);
        }

        return result;
    }

    /**
     * Unknown is only produced by getCategory, for a position at or past getTotalCount.
     */
    public enum Category {
        Events,
        Information,
        Communities,
        Messages,
        Surveys,
        Unknown
    }

    public static class Metadata {

        private String query;

        public Metadata() {}

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }
    }

    public static class Results {

        ArrayList<Result> events;

        ArrayList<Result> info;

        ArrayList<Result> layers;

        ArrayList<Result> messages;

        ArrayList<Result> surveys;

        public Results() {}

        public ArrayList<Result> getLayers() {
            return layers;
        }

        public void setLayers(ArrayList<Result> layers) {
            this.layers = layers;
        }

        public ArrayList<Result> getInfo() {
            return info;
        }

        public void setInfo(ArrayList<Result> info) {
            this.info = info;
        }

        public ArrayList<Result> getEvents() {
            return events;
        }

        public void setEvents(ArrayList<Result> events) {
            this.events = events;
        }

        public ArrayList<Result> getMessages() {
            return messages;
        }

        public void setMessages(ArrayList<Result> messages) {
            this.messages = messages;
        }

        public ArrayList<Result> getSurveys() {
            return surveys;
        }

        public void setSurveys(ArrayList<Result> surveys) {
            this.surveys = surveys;
        }
    }

    public static class Result {

        private String id;

        private URI iconUrl;

        private String title;

        private String detail;

        private boolean viewable;

        private String[] parentCommunities;

        public Result() {}

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public URI getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(URI iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public boolean isViewable() {
            return viewable;
        }

        public void setViewable(boolean viewable) {
            this.viewable = viewable;
        }

        public String[] getParentCommunities() {
            return parentCommunities;
        }

        public void setParentCommunities(String[] parentCommunities) {
            this.parentCommunities = parentCommunities;
        }
    }
}
