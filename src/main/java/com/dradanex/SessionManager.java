package com.dradanex;

import android.content.Context;

/**
 * A process-wide singleton. get() returns null until init() has run. onStop (the pause button)
 * schedules the hibernate of the activity's NativeInterface and onStart (the resume button) wakes
 * it; onCreate must run before either.
 */
public class SessionManager {
    static SessionManager instance;

    public static SessionManager get() { return instance; }

    public static void init(Context ctx, BaseActivity activity) {
        instance = new SessionManager();
    }

    private BaseActivity activity;
    private HibernateTimer timer;
    private boolean paused = false;

    public void onCreate(BaseActivity activity) {
        this.activity = activity;
        this.timer = new HibernateTimer(activity.getNativeInterface());
    }

    public void onStart() {
        paused = false;
        timer.wakeUp();
        activity.refreshUi();
    }

    public void onStop() {
        paused = true;
        timer.scheduleHibernate();
        activity.refreshUi();
    }

    public boolean isPaused() { return paused; }

    public void onTrimMemory(int level) {
        timer.onMemoryLevel(level);
    }
}
