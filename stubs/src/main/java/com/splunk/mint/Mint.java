/*
 * Stand-in for Splunk MINT's com.splunk.mint.Mint (com.splunk.mint:mint), which no served repository has.
 * Only the members SplunkEventLogger calls. Events, breadcrumbs, exceptions and transactions are queued in
 * memory and written to the log (tag "Mint") on flush(), instead of being sent to Splunk.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Mint {
    private static final String TAG = "Mint";
    private static final List<String> pending = new ArrayList<>();
    private static final Map<String, Long> transactions = new HashMap<>();
    private static String apiKey;
    private static long sessionStart;

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        Mint.apiKey = apiKey;
        sessionStart = System.currentTimeMillis();
        pending.add("session start " + context.getPackageName());
    }

    public static synchronized void logEvent(String event) {
        pending.add("event " + event);
    }

    public static synchronized void logException(String key, String value, Exception exception) {
        pending.add("exception " + key + value + " " + exception);
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        pending.add("breadcrumb " + breadcrumb);
    }

    /** Returns the id of the new transaction; stop or cancel it with that id. */
    public static synchronized String transactionStart(String name) {
        String id = name + ":" + UUID.randomUUID();
        transactions.put(id, System.currentTimeMillis());
        pending.add("transaction start " + id);
        return id;
    }

    public static synchronized void transactionStop(String id) {
        endTransaction(id, "stop");
    }

    public static synchronized void transactionCancel(String id, String reason) {
        endTransaction(id, "cancel (" + reason + ")");
    }

    private static void endTransaction(String id, String how) {
        Long start = transactions.remove(id);
        if (start == null) {
            pending.add("transaction " + how + " of unknown " + id);
        } else {
            pending.add("transaction " + how + " " + id + " after " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /** Writes every queued entry to the log, then empties the queue. */
    public static synchronized void flush() {
        String session = apiKey == null ? "no session" : "session of " + sessionStart;
        for (String entry : pending) {
            Log.i(TAG, session + ": " + entry);
        }
        pending.clear();
    }
}
