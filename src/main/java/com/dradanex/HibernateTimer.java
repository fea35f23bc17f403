package com.dradanex;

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

    /** At level 40 and above cancels pending tasks; at level 20 and above hibernates at once. */
    public void onMemoryLevel(int level) {
        // Levels of 40 and above only drop the pending tasks. Levels from 20 to 39 replace the
        // delayed hibernate with an immediate one, and the no-op task stays queued.
        if (level >= 40) {
            cancel();
        } else if (level >= 20) {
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
