package com.brirenix.ccme.network.datamodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Common centralised parts of an event.
 */
public class Event {

	private String address;
	private String activityId;
	private String contactEmail;
	private String contactPhone;
	private String contactName;
	private String cost;
	/**
	 * Stored as an int because the server sends a number. Only 1 counts as bookable, and any other
	 * value reads as false.
	 */
	private int bookable;
	private double addressLat;
	private double addressLng;

	private ArrayList<EventDateCalendarItem> eventDates;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public double getAddressLat() {
		return addressLat;
	}

	public void setAddressLat(double addressLat) {
		this.addressLat = addressLat;
	}

	public double getAddressLng() {
		return addressLng;
	}

	public void setAddressLng(double addressLng) {
		this.addressLng = addressLng;
	}

	public ArrayList<EventDateCalendarItem> getEventDates() {
		return eventDates;
	}

	public void setEventDates(ArrayList<EventDateCalendarItem> eventDates) {
		this.eventDates = eventDates;
	}

	public boolean isBookable() {
		return bookable == 1;
	}

	public void setBookable(boolean bookable) {
		this.bookable = bookable ? 1 : 0;
	}


	/**
	 * Sets the raw bookable value; only 1 counts as bookable.
	 * @param bookable integer value to set the bookable
	 */
	public void setBookable(int bookable) {
		this.bookable = bookable;
	}

	/**
	 * Returns a List of the start and finish dates of this event that have not finished yet.
	 * If you want the event duration then get the Date objects from
	 * the Pair element.
	 * If you only want the event start, then get the Date object from the first pair element.
	 *
	 * @return a List of the unfinished event instances, sorted by start date in ascending order.
	 */
	public List<EventInstance> getEventStartFinishDateList() {
		// Returns an empty list, never null, when eventDates is null or empty.
		List<EventInstance> startAndFinishDates = new ArrayList<EventInstance>();
		Date now = new Date();

		if (eventDates != null && eventDates.size() > 0) {
			// Recurrence is judged from the first entry alone. If it recurs, the other entries are
			// ignored.
			if (eventDates.get(0).isRecurring()) {
				// We expect a recurring event instance to be a single entry in eventDates, which contains all
				// the details of the recurrence rule, so a call to getEventStartAndFinishDates() will return a
				// list of dates.
				// Iterate through the list and add every unfinished one to the startAndFinishDates list that
				// we return.
				for (EventInstance eventInstance : eventDates.get(0).getEventStartAndFinishDates()) {
					// Filters on the end time, so an occurrence already in progress is kept.
					if (eventInstance.eventDate.second.after(now)) {
						startAndFinishDates.add(eventInstance);
					}
				}
			} else {
				// Normal, one-off, event. Get all the unfinished ones and add them to startAndFinishDates
				for (EventDateCalendarItem eventDate : eventDates) {
					// A one-off item yields a single instance, or none when its calData fails to parse.
					List<EventInstance> e = eventDate.getEventStartAndFinishDates();
					if (!e.isEmpty() && e.get(0).eventDate.second.after(now)) {
						startAndFinishDates.add(e.get(0));
					}
				}
			}

			// Sort the list in order to return a list with the starting dates of the event in ascending order:
			Collections.sort(startAndFinishDates, new Comparator<EventInstance>() {
				@Override public int compare(EventInstance lhs, EventInstance rhs) {
					return lhs.eventDate.first.compareTo(rhs.eventDate.first);
				}
			});

		} else {
			Log.w(Event.class.getName(), "No event dates found - eventDates is null or empty.");
		}

		return startAndFinishDates;
	}

}
