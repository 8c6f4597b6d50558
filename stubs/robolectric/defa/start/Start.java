// Stand-in for the Android host's launcher: starts the stand-in cloud server (seed data), then runs the app
// under Robolectric (StartRun) and prints each screen it reaches. Not a test.
package defa.start;

import defa.server.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Usage: Start [--login [user password]] [--unit id]
 * --login stores the seeded account (or the given one) as the app's login; --unit stores that unit
 * (default PB1 with --login) as the current unit, as the portal's open call does.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StubServer server = StubServer.start();
        System.out.println("Stand-in cloud server at " + server.getBaseUrl());
        System.setProperty("defa.start.base", server.getBaseUrl());
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--login")) {
                boolean given = i + 2 < args.length && !args[i + 1].startsWith("--");
                System.setProperty("defa.start.user", given ? args[++i] : server.getUser());
                System.setProperty("defa.start.password", given ? args[++i] : server.getPassword());
                System.setProperty("defa.start.unit", String.valueOf(server.getPb1UnitId()));
            } else if (args[i].equals("--unit")) {
                System.setProperty("defa.start.unit", args[++i]);
            }
        }
        Result r = new JUnitCore().run(StartRun.class);
        for (Failure f : r.getFailures()) {
            System.out.println("Run failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
