package unnamed;

import org.junit.After;
import org.junit.Before;

/**
 * Test base: the test database, the local server on 8081 started as the service starts it, one
 * connected client, and the service side of the local bus. Everything is stopped after each test,
 * so the port is free for the next one.
 */
abstract class ServerTestBase {

    SqlConnectionImpl session;
    NanoServer server;
    WsClient client;
    ServerConnection service;

    @Before
    public void startServer() throws Exception {
        session = TestDb.open();
        // Listeners left by an earlier test are cleared before the server starts.
        ServiceSettings.clearListeners();
        server = WsClient.startServer();
        client = WsClient.connect();
        // The service side of the local bus (CommManager's connection)
        service = new ServerConnection();
    }

    @After
    public void stopServer() {
        service.stop(0);
        // JUnit runs this method even when startServer failed, and client is null if connect never
        // returned.
        if (client != null) {
            client.close();
        }
        // Stopping the server frees 8081 for the next test.
        WsClient.stopServer(server);
        ServiceSettings.clearListeners();
        TestDb.close();
    }
}
