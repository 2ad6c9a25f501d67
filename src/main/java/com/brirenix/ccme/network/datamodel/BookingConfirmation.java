package com.brirenix.ccme.network.datamodel;

/**
 * The answer to booking an activity or adding it to the calendar.
 */
public class BookingConfirmation extends Response {
}
