package com.dradanex;

import android.content.ComponentCallbacks2;
import android.os.Handler;
import android.os.Looper;

/**
 * Schedules and cancels a delayed hibernate of the native side.
 */
public class HibernateTimer {

    private static final long HIBERNATE_PAUSE_DELAY_MS = 4000;
    private static final long HIBERNATE_TICK_INTERVAL_MS = 25000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hibernateTask;
    private final Runnable noopTask;
    private final NativeInterface nativeInterface;

    public HibernateTimer(NativeInterface nativeInterface) {
        this.nativeInterface = nativeInterface;
        hibernateTask = new Runnable() {
            @Override
            public void run() {
                nativeInterface.hibernate(1);
            }
        };
        noopTask = new Runnable() {
            @Override
            public void run() {
                // intentionally empty
            }
        };
    }

    public void cancel() {
        handler.removeCallbacks(hibernateTask);
        handler.removeCallbacks(noopTask);
    }

    /**
     * Cancelling first keeps a single pending hibernate. Hibernation happens 4000 ms after the
     * call, and a second task with no action is queued at 25000 ms.
     */
    public void scheduleHibernate() {
        cancel();
        handler.postDelayed(hibernateTask, HIBERNATE_PAUSE_DELAY_MS);
        handler.postDelayed(noopTask, HIBERNATE_TICK_INTERVAL_MS);
    }

    /**
     * From TRIM_MEMORY_BACKGROUND up cancels pending tasks; from TRIM_MEMORY_UI_HIDDEN up
     * hibernates at once.
     */
    public void onMemoryLevel(int level) {
        // Levels from TRIM_MEMORY_BACKGROUND up only drop the pending tasks. Levels from
        // TRIM_MEMORY_UI_HIDDEN below that replace the delayed hibernate with an immediate one, and
        // the no-op task stays queued.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            cancel();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            handler.removeCallbacks(hibernateTask);
            nativeInterface.hibernate(1);
        }
    }

    /** Cancel any pending tasks and wake immediately. */
    public void wakeUp() {
        cancel();
        nativeInterface.wake();
    }
}
