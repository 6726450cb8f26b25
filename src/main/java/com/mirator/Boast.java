package com.mirator;

import android.widget.Toast;

/**
 * Wraps a Toast so that showing it cancels the one shown before, instead of letting toasts queue up
 * one after another.
 */
public class Boast {
    // The last Boast shown, from any thread.
    private static volatile Boast globalBoast = null;

    private final Toast internalToast;

    public Boast(Toast toast) {
        internalToast = toast;
    }

    /**
     * Cancels the previously shown Boast's toast, if any, and shows this one.
     */
    public void show() {
        // Read once, so the null check and the cancel use the same Boast even if another thread
        // shows one meanwhile.
        Boast previous = globalBoast;
        if (previous != null) {
            previous.internalToast.cancel();
        }
        globalBoast = this;
        internalToast.show();
    }
}
