package com.beldetra.videotomp3.app.callbacks;

/**
 * Receives the outcome of an asynchronous action; what result holds is up to the action.
 */
public interface ResultCallback {
    void onResult(Object result);
}
