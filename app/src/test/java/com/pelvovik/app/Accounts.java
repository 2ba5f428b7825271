package com.pelvovik.app;

import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;

import org.robolectric.RuntimeEnvironment;

/** Signs a person up through the app's own UserManager, so the app's session holds their credential. */
public final class Accounts {

    private Accounts() {
    }

    /**
     * Signs up on the cloud stand-in and validates the session, which stores the user id the settings paths need.
     * The app's cache starts empty, as on a fresh install: AppDatabase keeps one per process, which outlives a test.
     */
    public static Session signUp(String email, String firstName, String lastName) {
        PelvovikApplication app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        AppDatabase.Companion.getInstance(app).clearAllTables();
        Session session = app.applicationComponent.getSession();
        new UserManager(app, session).signUp(email, "Passw0rd!", firstName, lastName, null)
                .toBlocking().lastOrDefault(null);
        session.validate();
        return session;
    }
}
