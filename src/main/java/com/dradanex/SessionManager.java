package com.dradanex;

import android.content.Context;

/**
 * A process-wide singleton. get() returns null until init() has run, and every lifecycle hook is
 * empty.
 */
public class SessionManager {
    static SessionManager instance;

    public static SessionManager get() { return instance; }

    public static void init(Context ctx, BaseActivity activity) {
        instance = new SessionManager();
    }

    public void onCreate(BaseActivity activity) {}

    public void onStart() {}

    public void onStop() {}
}
