/*
 * Base hooks for activity creation and activity events, each with an empty body.
 */
package com.dradanex;

import android.app.Activity;

public class ActivityCallbacks
{
    public void onActivityCreated(Activity activity) {

    }

    public void onActivityEvent(Activity activity, ActivityEvent event) {

    }
}
