/*
 * Test helpers that run the app's activities under Robolectric against a local REST replacement.
 * freshService must run before anything touches the network: the first call fixes the port and the
 * API address system property, and later calls restart on that same port. Tests reset shared state
 * with resetApp, sign in directly through the API, open screens, and act on views by id. waitUntil
 * pumps the main looper, because network replies are delivered there. serverFails swaps the
 * service for a server that answers only with a fixed status, or for a closed port.
 */
package com.garrevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppUtils;
import com.garrevex.util.SecureStorage;
import com.garrevex.util.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import restservice.RestService;

/** Drives the app's screens under Robolectric against the REST replacement. */
public final class Screens {

    /**
     * Shared by every test in the JVM: the current service, the port fixed by the first start, and
     * the status-only server while failures are on.
     */
    private static RestService service;
    private static int port;
    private static HttpServer failing;

    static {
        // Retrofit hands replies to the main looper only on its Android platform, which it picks
        // when java.vm.name is "Dalvik"; under Robolectric they would come on OkHttp's threads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading Platform with initialisation makes its platform choice now, while the
            // property reads Dalvik; the finally block restores the real name for everything else.
            Class.forName("retrofit2.Platform", true, Screens.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private Screens() {
    }

    /** A freshly seeded REST replacement, always on the same port so the app's address stays. */
    public static RestService freshService() {
        // Any status-only server is stopped first, so its port is free for the service.
        if (failing != null) failing.stop(0);
        failing = null;
        if (service != null) service.stop();
        service = RestService.start(port);
        // On the first call the port is still 0; the chosen port is read from the URL's trailing
        // digits (a URL ending in ":48213/" gives 48213) and the address is published once as
        // garrevex.api.url.
        if (port == 0) {
            port = Integer.parseInt(service.url().replaceAll(".*:(\\d+)/?$", "$1"));
            System.setProperty("garrevex.api.url", service.url());
        }
        return service;
    }

    /**
     * Takes the REST replacement down: from now on every request is answered with the HTTP
     * status, or, for 0, finds the port closed (a network failure). freshService() brings it back.
     */
    public static void serverFails(int httpStatus) {
        service.stop();
        // Status 0 just leaves the port closed, so requests fail to connect.
        if (httpStatus == 0) return;
        try {
            // Bound to loopback on the service's own port, so the address the app already uses now
            // reaches this server.
            failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        failing.createContext("/", ex -> {
            // A length of -1 sends the status with no body; every path and method gets the same
            // reply.
            ex.sendResponseHeaders(httpStatus, -1);
            ex.close();
        });
        failing.start();
    }

    /** Forgets what earlier tests left in the app's process: saved preferences and shared state. */
    public static void resetApp() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.clearPreferences(context);
        // The signed-up flag is written explicitly after the clear, so it reads false.
        AppPreferences.setHasUserSignedUp(context, false);
        // Clearing preferences does not touch these static fields, so each one is reset here.
        GarrevexApplication.isReady = false;
        GarrevexApplication.cardDetails = null;
        GarrevexApplication.meCycle = null;
        GarrevexApplication.registrationStep3 = null;
        GarrevexApplication.moveMoneyEnabled = false;
    }

    /**
     * Signs a seeded user in the way LoginActivity and the code screen leave it (password login,
     * one-time code from the outbox), without going through those screens.
     */
    public static SessionResponse signIn(String mobile, String password) {
        Context context = RuntimeEnvironment.getApplication();
        ApiServices.MutatingApi api = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        try {
            // The password goes out Base64-encoded, as it is stored below; the remaining arguments
            // are fixed device and locale values.
            SessionResponse session = api.createSession(mobile, AppUtils.encodeBase64(password), "true",
                    "en", "Android", "device", "robolectric", "robolectric", "en", "15", "1.0").execute().body();
            // Preferences are cleared after the call and before saving, so an earlier user's state
            // is gone but the session just returned is kept.
            AppPreferences.clearPreferences(context);
            // Stored as the encrypted Base64 form of the password, the same encoding createSession
            // was sent.
            AppPreferences.setAuthPassword(context,
                    SecureStorage.getInstance(context).encrypt(AppUtils.encodeBase64(password)));
            AppPreferences.saveSession(context, session);
            AppPreferences.setHasUserSignedUp(context, true);
            // The code is whatever the service last put in its outbox, so this must follow
            // createSession on the same service. The session id and site come from the session
            // saved just above, which is why this runs after saveSession.
            api.validateOtp(service.lastCode(), AppPreferences.getSessionId(context),
                    AppPreferences.getSite(context)).execute();
            GarrevexApplication.isReady = true;
            return session;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 30 seconds of wall time. Each round drains the main looper, checks the
        // condition, then sleeps 10 ms so network threads can post their replies.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The component is set on the caller's own intent, which is changed in place.
        intent.setClassName("com.garrevex", screen.getName());
        // setup drives the activity through create, start, resume and visible, so the returned
        // activity is ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that {@code from} starts, and opens it. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found; getNextStartedActivity removes it
        // from the queue, so it can be read only once.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            return open(Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /** Presses the keypad keys of the digits, then lets the screen's delayed check run. */
    public static void press(Activity screen, String digits) {
        // Each character indexes KEYS by its digit value ('7' gives index 7), so a non-digit
        // character throws ArrayIndexOutOfBoundsException.
        for (char c : digits.toCharArray()) click(screen, KEYS[c - '0']);
        // Advancing the looper clock by 100 ms also runs posts that were delayed, not just the
        // ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void returnResult(Activity from, Activity to) {
        waitUntil(from::isFinishing);
        // The finished screen's own intent, result code and result data are passed to the
        // starter's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the action and waits for the reply: an alert on the screen, or the screen closing. */
    public static void answer(Activity screen, Runnable action) {
        // The alert text is cleared first, so an alert left over from an earlier action does not
        // end the wait at once.
        type(screen, R.id.alertMessageText, "");
        action.run();
        waitUntil(() -> text(screen, R.id.alertMessageText).length() > 0 || screen.isFinishing());
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        // Idling after each click runs whatever the click posted to the main thread before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Tells the screen's page client (R.id.webView) that a load failed: the page itself, or only an image in it. */
    public static void pageLoadFails(Activity screen, boolean page) {
        // Only the page's client is called; the WebView loads nothing. The host-lookup error plays
        // the part of a DNS failure, and isForMainFrame tells the client whether the whole page or
        // only a resource in it failed.
        WebView web = screen.findViewById(R.id.webView);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(page ? "https://example.com/page.html" : "https://example.com/logo.png"); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
    }

    /** Pull to refresh on R.id.swipeRefreshLayout: the layout's listener, as a completed pull gesture calls it. */
    public static void pull(Activity screen) {
        SwipeRefreshLayout layout = screen.findViewById(R.id.swipeRefreshLayout);
        try {
            // SwipeRefreshLayout has no getter for its listener, so the private field is read.
            // setRefreshing(true) first puts the spinner in the state a real pull leaves it in
            // before onRefresh.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
