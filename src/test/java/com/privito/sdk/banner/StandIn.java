package com.privito.sdk.banner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privito.sdk.CallbackService;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStub;

/**
 * Test support for the ad jobs: the ad server stand-in with fresh handshake storage, a recording
 * AdEventCallback, bounded waits that idle the main looper, and the started report services run.
 */
public class StandIn implements AdEventCallback {

    public final AdServerStub server = new AdServerStub(0);
    public final List<String> events = new ArrayList<>();
    private final String[] units;

    public StandIn(String... units) {
        this.units = units;
    }

    public StandIn start() throws Exception {
        // Cleared before starting, so no test finds a valid key left by an earlier one.
        forgetUnits();
        server.start();
        EndpointMap.setHandshakeUrl(server.baseUrl());
        return this;
    }

    public void stop() throws Exception {
        server.stop();
        forgetUnits();
    }

    /** The storage is process-wide: leave the units with no key. */
    private void forgetUnits() throws Exception {
        for (String unit : units) {
            // A blank key with ttl 0 is never valid, and a null Expiration leaves do-not-disturb
            // off.
            KeyExpiry none = new KeyExpiry.KeyExpiryBuilder(new JSONObject("{\"key\":\"\",\"ttl\":0}")).build();
            HandshakeStorage.getInstance().putAdUnitSettings(unit, none, null, null);
        }
    }

    /** Idles the main looper until the condition holds (loads run on other threads), at most 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // A wall-clock bound, since loads finish on other threads; the 5 ms sleep gives them time,
        // and each idle runs what they posted.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void await(final String event) throws Exception {
        try {
            until(() -> events.contains(event));
        } catch (AssertionError e) {
            // Lists the events seen, which shows what arrived instead.
            throw new AssertionError(events + " lacks " + event);
        }
    }

    /** Runs every CallbackService intent started so far, then waits for the record. */
    public String report(String prefix) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only queues started services; taking each intent off the queue runs every
        // service exactly once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(CallbackService.class, intent).create().startCommand(0, 1);
        }
        // A one-element array, because the lambda can only capture effectively final locals.
        final String[] record = new String[1];
        try {
            until(() -> (record[0] = server.awaitRecord(prefix, 10)) != null);
        } catch (AssertionError e) {
            // Lists all server records so far, to show what did arrive.
            throw new AssertionError("no record " + prefix + " in " + server.records());
        }
        return record[0];
    }

    /** The server's records that start with the prefix, in order. */
    public List<String> records(String prefix) {
        List<String> found = new ArrayList<>();
        for (String record : server.records()) {
            if (record.startsWith(prefix)) {
                found.add(record);
            }
        }
        return found;
    }

    /** Finishes loading the first WebView under the view, as Robolectric's WebView never does. */
    public static void finishPage(View root) {
        WebView webView = find(root, WebView.class);
        assertNotNull("no WebView", webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // Runs whatever onPageFinished posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView the ad's adapter is loading, found through the ad's fields before it is attached. */
    private static WebView loadingWebView(Object ad, int depth) throws IllegalAccessException {
        if (ad instanceof View) {
            WebView webView = find((View) ad, WebView.class);
            // An attached WebView is the one already shown, so it is skipped, and a View's fields
            // are never searched.
            return webView == null || webView.isAttachedToWindow() ? null : webView;
        }
        // depth bounds the walk through reference cycles and long chains.
        if (ad == null || depth == 0) {
            return null;
        }
        // Only classes matching the pattern are searched, up their superclasses; the walk stops at
        // the first class outside it, such as Object.
        for (Class<?> type = ad.getClass(); type.getName().matches("com\\.(privito|Renrivo)\\..*"); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields are skipped, because they belong to no single ad.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    WebView found = loadingWebView(field.get(ad), depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** Waits for the ad's adapter to build its page and finishes loading it. */
    public static void finishLoading(final Object ad) throws Exception {
        final WebView[] webView = new WebView[1];
        // Searches five levels of fields below the ad.
        until(() -> (webView[0] = loadingWebView(ad, 5)) != null);
        finishPage(webView[0]);
    }

    /**
     * Searches depth-first in child order; the root itself counts, and the first match wins.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdOpened() {
        events.add("opened");
    }

    @Override
    public void onAdFailed(ResponseStatus status) {
        // Gives records such as "failed EMPTY", which the tests wait for.
        events.add("failed " + status);
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdCompleted() {
        events.add("completed");
    }
}
