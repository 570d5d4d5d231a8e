package com.cysario.host;

import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;

import org.junit.After;
import org.junit.Before;

import java.io.OutputStream;
import java.io.PrintStream;

/** Launches the app through the host before each test and closes the host after it. */
public abstract class HostTestBase {
    protected Host host;

    @Before
    public void launch() throws Exception {
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch(null);
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /** Calls a CoreANE function with arguments in the console's notation. */
    protected FREObject call(String function, String args) throws Exception {
        return host.call("CoreANE", function, values(args));
    }

    protected FREObject call(String function) throws Exception {
        return call(function, "");
    }

    /** Lets time pass until an event starting with this text arrives, at most five seconds. */
    protected void awaitEvent(String prefix) {
        for (int i = 0; i < 100 && !seen(prefix); i++) {
            host.passTime(50);
        }
        assertTrue(prefix + " in " + host.events, seen(prefix));
    }

    /** Events come from any thread: the list is read under its lock. */
    private boolean seen(String prefix) {
        synchronized (host.events) {
            return host.events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    protected static FREObject[] values(String args) throws Exception {
        return HostConsole.Parser.values(args);
    }
}
