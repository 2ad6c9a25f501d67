/*
 * Holds the home activity stream response: activities grouped into today, this week, next week and
 * other buckets, plus a list of banners, on top of the fields it inherits from Response. Each
 * setter stores the given list reference directly and each getter returns that same reference, so
 * a bucket stays null until it is set and callers share the one list.
 */
package com.brirenix.ccme.network.datamodel;

import java.util.ArrayList;

/**
 * The response for the home activity stream.
 */
public class HomeActivities extends Response  {

    ArrayList<Activity> today;

    ArrayList<Activity> thisWeek;

    ArrayList<Activity> nextWeek;

    ArrayList<Activity> other;

    ArrayList<Banner> banners;

    public HomeActivities() {}

    public ArrayList<Activity> getToday() {
        return today;
    }

    public void setToday(ArrayList<Activity> today) {
        this.today = today;
    }

    public ArrayList<Activity> getThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(ArrayList<Activity> thisWeek) {
        this.thisWeek = thisWeek;
    }

    public ArrayList<Activity> getNextWeek() {
        return nextWeek;
    }

    public void setNextWeek(ArrayList<Activity> nextWeek) {
        this.nextWeek = nextWeek;
    }

    public ArrayList<Activity> getOther() {
        return other;
    }

    public void setOther(ArrayList<Activity> other) {
        this.other = other;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }
}
