package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.networking.oauth.OAuthManager;

/**
 * Module that collects all application-wide components that are scoped to the lifecycle of the
 * application.
 */
public class ApplicationModule {

    /**
     * Package-private so the factory classes in this package can read these fields directly.
     */
    final PelvovikApplication application;
    final OAuthManager oauthManager;
    final Session session;

    //region initialization code

    /**
     * Creates a new instance of {@link ApplicationModule}.
     *
     * @param application The running application.
     */
    public ApplicationModule(PelvovikApplication application) {
        this.application = application;
        // The OAuthManager must exist before Session, because the Session constructor takes it;
        // swapping these lines would pass null.
        this.oauthManager = new OAuthManager(application);
        // Built once per module, so every factory get() returns this same Session.
        this.session = new Session(application, oauthManager);
    }

    //endregion

    //region component provision code

    static ActivityLifecycleCallbacksHandler provideActivityLifecycleCallbacksHandler() {
        return new ActivityLifecycleCallbacksHandler();
    }

    //endregion

}
