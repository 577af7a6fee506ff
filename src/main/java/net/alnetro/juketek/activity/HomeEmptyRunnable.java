/*
 * Does nothing when run, so it can fill any place that needs a Runnable without any effect.
 */
package net.alnetro.juketek.activity;

final class HomeEmptyRunnable implements Runnable {
    private final HomeActivity activity;

    HomeEmptyRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

    }
}
