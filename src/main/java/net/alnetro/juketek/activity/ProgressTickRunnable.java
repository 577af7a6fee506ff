/*
 * Advances a dot-style progress animation by one step on the UI thread. Each tick shows the next
 * dot. Once every dot is shown, all of them are hidden and the cycle starts again from the first.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class ProgressTickRunnable implements Runnable {
    final ProgressTimerTask task;

    ProgressTickRunnable(ProgressTimerTask progressTimerTask){
        task = progressTimerTask;
    }

    @Override
    public final void run() {
        // With three dots, ticks show dots 0, 1 and 2. On the fourth tick dotIndex equals 3, so
        // all dots are hidden and dot 0 is shown again.
        if (task.activity.dotIndex == task.activity.dots.length) {
            task.activity.restartDots();
            for (int i = 0; i < task.activity.dots.length; i++)
                task.activity.dots[i].setVisibility(View.INVISIBLE);

        }
        // Post-increments dotIndex; on the reset tick restartDots has set it back to 0.
        task.activity.dots[task.activity.dotIndex++].setVisibility(View.VISIBLE);
    }
}
