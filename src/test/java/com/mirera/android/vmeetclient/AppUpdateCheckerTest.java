/*
 * Runs a loopback HttpServer that answers every request with the current published string, points
 * AppUpdateChecker at it, and starts MainActivity or SplashScreen under Robolectric. Each start
 * makes update checks, so a test waits until the server has counted them. It then idles the main
 * looper so the posted dialog appears, and reads the static updateDialog. setUp resets the shared
 * static state, because tests in one JVM would otherwise see each other's values.
 */
package com.mirera.android.vmeetclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {

    private HttpServer server;
    /**
     * Incremented on the server's handler thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger answered = new AtomicInteger();
    /**
     * Written by the test thread and read by the handler thread, so volatile makes a new answer
     * visible to it.
     */
    private volatile String published;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = published.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the response is sent, so a count means the client has the body,
            // though it may not have parsed it yet.
            answered.incrementAndGet();
        });
        server.start();
        AppUpdateChecker.versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
        AppUpdateChecker.updateDialog = null;
        SplashScreen.intentFromV5GVHO = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Waits until the server has answered that many checks and the main thread has run what they posted. */
    private void awaitChecks(int count) throws InterruptedException {
        // After 10 s the loop stops and the assertion below fails the test instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (answered.get() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // The server counts before the checker thread has parsed the number and posted to the main
        // looper, so this pause lets that posting happen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Equality also catches more checks than expected, not only too few.
        assertEquals(count, answered.get());
    }

    @Test
    public void newerVersionOffersStoreListing() throws Exception {
        published = "8\n";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity makes two checks; the second finds the first dialog showing and
        // adds none.
        awaitChecks(2);
        assertTrue(AppUpdateChecker.updateDialog.isShowing());

        AppUpdateChecker.updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mirera.android.vmeetclient",
                store.getDataString());
    }

    @Test
    public void sameOrUnreadableVersionOffersNothing() throws Exception {
        published = "7";
        Robolectric.buildActivity(MainActivity.class).setup();
        // Counts are cumulative: two checks per MainActivity start gives 2 and then 4. "7" is not
        // newer than the running code, and "seven" fails to parse.
        awaitChecks(2);
        published = "seven";
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitChecks(4);
        assertNull(AppUpdateChecker.updateDialog);
    }

    @Test
    public void splashDismissesOfferWhenMovingOn() throws Exception {
        published = "8";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen makes a single check.
        awaitChecks(1);
        android.app.Dialog offer = AppUpdateChecker.updateDialog;
        assertTrue(offer.isShowing());

        // Five seconds is the splash delay; moving on dismisses the offer, clears the static and
        // finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(offer.isShowing());
        assertNull(AppUpdateChecker.updateDialog);
        assertTrue(splash.isFinishing());
    }
}
