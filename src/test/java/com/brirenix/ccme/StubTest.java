package com.brirenix.ccme;

import android.os.Looper;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.AuthResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import ccmestub.StubApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stub API server for each test and points the JVM proxy settings at it, so the
 * app's fixed endpoint reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    public static final String EMAIL = "member@example.org";
    public static final String PASSWORD = "community1";

    protected StubApiServer stub;

    @Before
    public void startStub() throws Exception {
        stub = StubApiServer.start();
        System.setProperty("http.keepAlive", "false");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Signs the sample user in through the app's service client and stores the token. */
    protected static void signIn() {
        AuthResponse auth = CCMeService.get().authUser(EMAIL, PASSWORD, "test", "UTC").toBlocking().first();
        CCMeService.setAuthToken(auth.getAuthToken());
    }

    /** Runs the main looper, where network answers arrive, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
