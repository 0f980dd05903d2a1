package com.sylavan.ingilizcekelimedefteri;

import org.junit.rules.ExternalResource;

import stubs.dictionary.DictionaryServer;

/** Runs the dictionary stand-in for a test class, with the app's HTTP pointed at it through the proxy setting. */
public class DictionaryStandIn extends ExternalResource {
    private DictionaryServer server;

    @Override
    protected void before() throws Exception {
        server = DictionaryServer.start(0);
        DictionaryServer.setProxyProperties(server.port());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
