/*
 * Copies a DeviceManager and a Session from two providers into a RenamePelvoVikActivity. Instances
 * come only from create, and injectMembers must run before the activity reads either field.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the rename activity's device manager and session fields.
 */
public final class RenamePelvoVikActivity_MembersInjector implements MembersInjector<RenamePelvoVikActivity> {
    private final Provider<DeviceManager> deviceManagerProvider;

    private final Provider<Session> sessionProvider;

    @Override
    public final void injectMembers(RenamePelvoVikActivity instance) {
        // A null instance fails here at once, rather than at the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The providers are asked again on every call; whether that yields a shared object or a
        // new one depends on how they are bound.
        instance.deviceManager = deviceManagerProvider.get();
        instance.session = sessionProvider.get();
    }

    private RenamePelvoVikActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {
        super();
        // These checks run only when Java assertions are enabled; otherwise a null provider shows
        // up at the first injectMembers.
        assert deviceManagerProvider != null;
        this.deviceManagerProvider = deviceManagerProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public static MembersInjector<RenamePelvoVikActivity> create(Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {
        return new RenamePelvoVikActivity_MembersInjector(deviceManagerProvider, sessionProvider);
    }
}
