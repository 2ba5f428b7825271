package com.pelvovik.app.model.persistence;

/**
 * Listener for when a transaction has succeeded.
 */
public interface OnTransactionSuccessListener {

    /**
     * Called when a transaction succeeds; no result is passed along.
     */
    void onSuccess();
}
