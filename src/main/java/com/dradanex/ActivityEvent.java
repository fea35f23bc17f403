package com.dradanex;

/**
 * An event passed from the activity to ActivityCallbacks.
 */
public class ActivityEvent {
}
