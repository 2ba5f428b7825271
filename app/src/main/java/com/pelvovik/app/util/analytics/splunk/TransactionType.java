/*
 * Names the transaction kinds for SplunkEventLogger.startTransaction; toString returns each
 * constant's label, e.g. CALL gives "call", which Mint uses as the transaction name.
 */
package com.pelvovik.app.util.analytics.splunk;

public enum TransactionType {
    CALL("call"),
    ACCOUNT_SIGNUP("account-signUp"),
    DEVICE_SYNCING_PROCESS("device-syncingProcess"),
    DEVICE_DETAIL_DOWNLOAD_ACTIVITY_VIDEO("deviceDetail-downloadActivityVideo"),
    DEVICE_DETAIL_PLAY_VIDEO("deviceDetail-playVideo");

    private String label;

    TransactionType(String stringVal) {
        label = stringVal;
    }

    @Override
    public final String toString() {
        return label;
    }

}
