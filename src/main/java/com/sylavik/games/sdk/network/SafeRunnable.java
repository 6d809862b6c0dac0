package com.sylavik.games.sdk.network;

/**
 * Any Throwable from the task is dropped, so a failing task reports nothing to its caller.
 */
public class SafeRunnable implements Runnable {

    public Runnable delegate;

    public SafeRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        try {
            // A null delegate throws here and is swallowed too.
            delegate.run();
        } catch (Throwable t) {
            // any failure of the wrapped task is swallowed
        }
    }

}
