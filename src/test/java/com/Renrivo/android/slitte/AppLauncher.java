package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServerStub;

/**
 * Starts the app on this machine: the ad server stand-in on the port of the app's settings, and
 * MainActivity in Robolectric, the Android host here. It does the host's part only: it runs the
 * main looper, finishes each page load a WebView starts and starts the activities and services
 * the app starts.
 * Not a test; run it with the README's command. The app's log goes to the console and a screenshot
 * to target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.LoadingWebView.class)
public class AppLauncher {

    private static int pagesLoaded;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        final Context app = RuntimeEnvironment.getApplication();
        final AdServerStub server = new AdServerStub(Uri.parse(app.getString(R.string.ad_server_url)).getPort());
        server.start();
        try {
            final List<Activity> activities = new ArrayList<>();
            activities.add(Robolectric.buildActivity(MainActivity.class).setup().get());
            long end = System.currentTimeMillis() + 20000;
            boolean shown = false;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Activity activity : new ArrayList<>(activities)) {
                    final Intent next = shadowOf(activity).getNextStartedActivity();
                    if (next != null && next.getComponent() != null) {
                        activities.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                                .asSubclass(Activity.class), next).setup().get());
                    }
                }
                Intent service;
                while ((service = shadowOf((Application) app).getNextStartedService()) != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                }
                if (!shown && activities.size() > 1 && pagesLoaded > 1) {
                    // Both ads are shown: a little longer for their reports.
                    shown = true;
                    end = System.currentTimeMillis() + 2000;
                }
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            final View screen = activities.get(0).getWindow().getDecorView();
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/app.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/app.png; the stand-in's records:");
            for (String record : server.records()) {
                System.out.println("  " + record);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * A WebView that finishes each page it is given, as the device's WebView would.
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                           String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pagesLoaded++;
                    getWebViewClient().onPageFinished(webView, baseUrl);
                }
            });
        }
    }
}
