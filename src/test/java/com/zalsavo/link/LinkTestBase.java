/*
 * Gives each test its own server, a reauthenticating client that is already logged in, and a
 * temporary cache directory, then shuts the client and server down afterwards. unit finds a unit
 * by id in a freshly loaded unit list and builds it through UnitFactory, so tests get the same
 * class the factory picks for that unit.
 */
package com.zalsavo.link;

import com.zalsavo.link.client.AuthenticationClient;
import com.zalsavo.link.client.AutomaticReauthenticationClient;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.services.UserService;
import com.zalsavo.link.unit.Unit;
import com.zalsavo.link.unit.UnitFactory;

import defa.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Logs in to a fresh stand-in server as the app's LoginTask does and builds units as FetchUnitTask does. */
public abstract class LinkTestBase {
    /**
     * Cache root for the units built by unit; the TemporaryFolder rule deletes it after each test.
     */
    @Rule public TemporaryFolder cacheDir = new TemporaryFolder();
    protected StubServer server;
    protected AuthenticationClient client;

    @Before
    public void login() throws Exception {
        server = StubServer.start();
        client = new AutomaticReauthenticationClient(server.getBaseUrl(), "2.1.0r55", server.getUser(), server.getPassword());
        client.login();
    }

    @After
    public void stop() {
        client.shutdown();
        server.stop();
    }

    /**
     * The cast to U is unchecked, so a wrong U shows up as a ClassCastException where the caller
     * assigns the result. An id missing from the list fails the test with an AssertionError.
     */
    protected <U extends Unit> U unit(int unitId) throws Exception {
        for (UnitInfo info : new UserService(client).loadUnits())
            if (info.getUnitId() == unitId) return (U) new UnitFactory().createUnit(client, info, cacheDir.getRoot());
        throw new AssertionError("no unit " + unitId);
    }
}
