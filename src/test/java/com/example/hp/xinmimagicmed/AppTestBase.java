package com.example.hp.xinmimagicmed;

import org.junit.After;
import org.junit.Before;

import stubs.server.EcgServer;

/** a test of the app against the server stand-in: each test runs in a fresh "process", with the server up */
public abstract class AppTestBase {
    protected EcgServer server;

    @Before
    public void startServer() throws Exception {
        // The server is up before AppDriver.freshProcess, so anything the fresh process does at
        // start can already reach it.
        server = new EcgServer().start();
        AppDriver.freshProcess();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
