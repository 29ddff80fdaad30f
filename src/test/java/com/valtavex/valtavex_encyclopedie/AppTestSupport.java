package com.valtavex.valtavex_encyclopedie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valtavex.valtavex_encyclopedie.application.StarterApplication;
import com.valtavex.valtavex_encyclopedie.config.MyConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the content server of stubs/server inside the test JVM and drives the app from its start.
 */
public abstract class AppTestSupport {
    private static HttpServer server;
    /** When set, served in place of the catalogue. */
    static String catalogueOverride;

    static void startServer() throws Exception {
        URI uri = URI.create(MyConfig.URL_CONTENT_JSON);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            byte[] body = catalogueOverride != null && uri.getPath().equals(exchange.getRequestURI().getPath())
                    ? catalogueOverride.getBytes("UTF-8") : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @After
    public void tearDownServer() {
        stopServer();
        catalogueOverride = null;
        StarterApplication.getInstance().getRequestQueue().stop();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the splash screen and waits until it has handed on to the next screen. */
    static Activity startApp() throws Exception {
        grantStorage();
        final Activity splash = Robolectric.setupActivity(SplashActivity.class);
        waitUntil(() -> splash.isFinishing());
        return next(splash);
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts below a view, in layout order. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
