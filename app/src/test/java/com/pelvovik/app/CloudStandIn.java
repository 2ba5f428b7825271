package com.pelvovik.app;

import com.pelvovik.standin.CloudServer;

import org.junit.rules.ExternalResource;

/** The cloud stand-in on the port the staging asset points at, started before and stopped after a test (or a class). */
public class CloudStandIn extends ExternalResource {

    private CloudServer server;

    @Override
    protected void before() throws Throwable {
        server = new CloudServer(CloudServer.DEFAULT_PORT);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String baseUrl() {
        return server.baseUrl();
    }
}
