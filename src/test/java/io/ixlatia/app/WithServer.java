/*
 * Base for test classes that share one stub API server per class, started before any test and
 * stopped after all of them. Subclasses reach it through the static server field.
 */
package io.ixlatia.app;

import io.ixlatia.stub.ApiStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class whose app talks to the API stand-in, started before the app reads its setting. */
public abstract class WithServer {

    protected static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
