/*
 * Starts a local Python stub of the app's web services once per test JVM, publishes its base URL
 * in the system property "teldefen.backend", and counts the app's Volley requests still in flight.
 * Each test calls start before anything else: it launches the stub on the first call, attaches a
 * listener to the current request queue and resets the counter. settle then runs the Robolectric
 * main looper until that counter drops to zero. call and newUser reach the stub over HTTP outside
 * the app, to seed data as another device would.
 */
package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.webservices.VolleySetup;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: runs stubs/backend/backend.py once for the test JVM, points the app at it, and waits
 * for the app's requests to be answered.
 */
public final class Backend {
    /**
     * Requests queued but not yet finished. start resets it to zero, so settle waits only for
     * requests sent in the current test.
     */
    private static final AtomicInteger inFlight = new AtomicInteger();
    /** The URL of every request the app has sent. */
    public static final List<String> sentUrls = new CopyOnWriteArrayList<>();
    /**
     * Queue that already has the listener. Compared by identity, so a new queue gets hooked while
     * the same queue is never hooked twice, which would count every request twice.
     */
    private static RequestQueue watched;
    /**
     * Running count of users made by newUser; it forms the last three digits of each mobile.
     */
    private static int users;

    public static void start() throws Exception {
        // The property is set only after the stub answers, so later calls in the same JVM skip the
        // launch.
        if (System.getProperty("teldefen.backend") == null) {
            int port;
            // Binding port 0 lets the OS pick a free loopback port. The socket closes before the
            // script binds the port, so the port is only likely to be free.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
            final Process server = new ProcessBuilder("python3", "stubs/backend/backend.py", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            // Kills the Python process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Probes the port every 100 ms. Tries 0 to 100 sleep, and try 101 rethrows its
            // IOException, so the stub gets about ten seconds to start.
            for (int tries = 0; ; tries++) {
                try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    break;
                } catch (IOException e) {
                    if (tries > 100) throw e;
                    Thread.sleep(100);
                }
            }
            System.setProperty("teldefen.backend", "http://127.0.0.1:" + port);
        }
        RequestQueue queue = VolleySetup.getRequestQueue();
        if (queue != watched) {
            watched = queue;
            // Volley may fire these events off the main thread, hence the atomic counter and the
            // copy-on-write list.
            queue.addRequestEventListener((Request<?> request, int event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    sentUrls.add(request.getUrl());
                    inFlight.incrementAndGet();
                }
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
            });
        }
        inFlight.set(0);
    }

    /** Runs the main looper until every request the app sent is answered and handled. */
    public static void settle() throws InterruptedException {
        // Idles first so responses posted to the main thread get handled. A request queued during
        // idle raises the count and keeps the loop going. 500 rounds of 20 ms allow about ten
        // seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inFlight.get() <= 0) return;
            Thread.sleep(20);
        }
        throw new AssertionError("backend requests still open");
    }

    /** Calls a backend service directly, as another device would. */
    public static JSONObject call(String serviceAndQuery) throws Exception {
        // Needs start to have set the property; otherwise the URL begins with "null".
        try (InputStream in = new URL(System.getProperty("teldefen.backend") + "/webservice/" + serviceAndQuery).openStream()) {
            // The "\A" delimiter makes the whole body one token, and that body must be a JSON
            // object.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Registers a new user (password "secret") and stores its mobile as the app's; returns it. */
    public static String newUser(Context context) throws Exception {
        // Last eight digits of the millisecond clock plus the counter modulo 1000, both
        // zero-padded. For example, clock digits 67890123 and the third user give "67890123003".
        // Numbers stay distinct within a run and rarely repeat across runs.
        String mobile = String.format("%08d%03d", System.currentTimeMillis() % 100000000, ++users % 1000);
        call("user_registration.php?mobile=" + mobile + "&uname=u" + mobile + "&pwd=secret&fullname=Ann&email=" + mobile + "@mail.example");
        new TeldeFenPreference(context).setUserMobile(mobile);
        return mobile;
    }
}
