/*
 * Runs each task repeatedly on this Handler's thread, keeping a map from the task to the wrapper
 * that reposts it. A wrapper reposts only while the map still points to it, so calling stop, or
 * scheduling the same task again, ends the older chain.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

public class TaskScheduler extends Handler {
    private ArrayMap<Runnable, Runnable> tasks = new ArrayMap<>();
    Runnable inputTask;

    public void scheduleAtFixedRate(final Runnable task, long delay, final long period) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Identity check against the current wrapper: a stopped or replaced wrapper
                // finishes this run and does not post itself again.
                if (tasks.get(task) == this) {
                    postDelayed(this, period);
                }
            }
        };
        // Only this overload records the task for getRunnableTask.
        inputTask = task;
        tasks.put(task, runnable);
        postDelayed(runnable, delay);
    }

    public void scheduleAtFixedRate(final Runnable process, final long period) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (process != null) {
                    process.run();
                    if (tasks.get(process) == this) {
                        postDelayed(this, period);
                    }
                }
            }
        };

        this.tasks.put(process, runnable);
        runnable.run();
    }

    public void stop(Runnable runnable) {
        runnable = tasks.remove(runnable);
        if (runnable != null) {
            removeCallbacks(runnable);
        }
    }


    public Runnable getRunnableTask() {
        return inputTask;
    }

}
