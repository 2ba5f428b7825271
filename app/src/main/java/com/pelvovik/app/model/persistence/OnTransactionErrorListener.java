package com.pelvovik.app.model.persistence;

/**
 * Listener for when a transaction has failed.
 */
public interface OnTransactionErrorListener {

    /**
     * Called when a transaction fails; no cause is passed along.
     */
    void onError();
}
