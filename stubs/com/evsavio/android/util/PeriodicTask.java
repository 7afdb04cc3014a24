// Stand-in for the EvsaVio rewards SDK periodic task: runs a task when its period has passed, as asked.
package com.evsavio.android.util;

import android.os.SystemClock;

public class PeriodicTask {
    /** A time source, in milliseconds. */
    public interface Clock {
        long now();
    }

    /** Milliseconds since boot, sleep included. */
    public static class SystemBootClock implements Clock {
        @Override
        public long now() {
            return SystemClock.elapsedRealtime();
        }
    }

    private final String name;
    private final Runnable task;
    private final Clock clock;
    private final long periodMillis;
    private long lastRun;

    /** The first period starts now. */
    public PeriodicTask(String name, Runnable task, Clock clock, long periodMillis) {
        this.name = name;
        this.task = task;
        this.clock = clock;
        this.periodMillis = periodMillis;
        this.lastRun = clock.now();
    }

    /**
     * @param runNow
     *            run the task now when it is due (and start a new period); false only tells whether
     *            it is due.
     * @return true when the period has passed since the start or the last run, else false.
     */
    public boolean runIfDue(boolean runNow) {
        long now = clock.now();
        if (now - lastRun < periodMillis)
            return false;
        if (runNow) {
            lastRun = now;
            task.run();
        }
        return true;
    }
}
