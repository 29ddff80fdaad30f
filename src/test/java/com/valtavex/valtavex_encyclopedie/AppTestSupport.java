/*
 * Serves the files under stubs/server from a JDK HttpServer on the loopback address, at the port
 * of the catalogue URL, and lets tests replace the catalogue body. The static helpers drive the
 * app on Robolectric's paused main looper. waitUntil idles the looper while polling, next starts
 * the screen the last one asked for, and click, downloadEnded and the text readers each idle it so
 * views reflect the change. Tests start the server themselves, and tearDownServer stops it, clears
 * the override and stops the Volley queue after each test.
 */
package com.valtavex.valtavex_encyclopedie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the content server of stubs/server inside the test JVM and drives the app from its start.
 */
public abstract class AppTestSupport {
    private static HttpServer server;
    /** When set, served in place of the catalogue. */
    static String catalogueOverride;

    static void startServer() throws Exception {
        URI uri = URI.create(MyConfig.URL_CONTENT_JSON);
        // A backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            // Request paths map onto the stubs/server folder, relative to the working directory.
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            // The override is served only for the catalogue's path; other paths read the file, and
            // a missing file gives null.
            byte[] body = catalogueOverride != null && uri.getPath().equals(exchange.getRequestURI().getPath())
                    ? catalogueOverride.getBytes("UTF-8") : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // A length of -1 sends no body, which goes with the 404.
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
        // Stops the queue's dispatcher threads once the test is over.
        StarterApplication.getInstance().getRequestQueue().stop();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after at most 1000 rounds of 10 ms, about ten seconds plus the idling.
        for (int i = 0; i < 1000; i++) {
            // Runs posted main-thread work, such as delivered network responses, before each
            // check.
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
        // Takes the intent off the shadow's queue, so each started activity is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view and lets the screen lay out again. */
    static void click(View view) {
        view.performClick();
        // 100 ms of idle lets posted layout work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the item in the drawer of the categories screen and returns the screen it opens. */
    static <T extends Activity> T fromDrawer(CategoriesActivity categories, int itemId) throws Exception {
        ((NavigationView) categories.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return next(categories);
    }

    /** Taps the first category and returns its ringtones screen. */
    static RingtonesActivity openFirstCategory(CategoriesActivity categories) throws Exception {
        click(((RecyclerView) categories.findViewById(R.id.rvCategories)).getChildAt(0));
        RingtonesActivity ringtones = next(categories);
        // A device never gives id 0, which the app reads as no download; the shadow starts there.
        RingtonesActivity.downloadManager.enqueue(new DownloadManager.Request(Uri.parse(MyConfig.URL_CONTENT_JSON)));
        return ringtones;
    }

    /** Opens the first category, starts the downloads of the given cards, and goes back. */
    static CategoriesActivity download(CategoriesActivity categories, int... cards) throws Exception {
        RingtonesActivity ringtones = openFirstCategory(categories);
        RecyclerView list = ringtones.findViewById(R.id.rvRingtones);
        for (int card : cards) {
            // Card indexes count the cards laid out on screen, not adapter positions.
            click(list.getChildAt(card).findViewById(R.id.ibDownload));
        }
        // Back starts the categories screen again, and next then brings it up.
        ringtones.onBackPressed();
        return next(ringtones);
    }

    /** Ends a download with the given status and tells the receivers of that screen alone. */
    static void downloadEnded(Activity screen, long id, int status) {
        // Sets the status that the receiver's query will read.
        shadowOf(shadowOf(RingtonesActivity.downloadManager).getRequest(id)).setStatus(status);
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Robolectric keeps the receivers of finished screens: the newest of this screen's class is
        // the one of this screen.
        BroadcastReceiver latest = null;
        // Receivers come back in registration order, so the last match is the newest.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() == screen.getClass()) {
                latest = receiver.broadcastReceiver;
            }
        }
        // Calls onReceive directly instead of broadcasting, so no other screen's receiver sees it.
        latest.onReceive(screen, intent);
        // Runs the work that the redraw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the cards that a ringtones screen lists. */
    static String titles(Activity ringtones) {
        RecyclerView rv = ringtones.findViewById(R.id.rvRingtones);
        ArrayList<CharSequence> titles = new ArrayList<>();
        // Only the cards laid out on screen are read, not every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText());
        }
        // Comes out as the title followed by the list, for example "Title [A, B]".
        return ringtones.getTitle() + " " + titles;
    }

    /** The view below root that shows the given text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Depth-first, so the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible texts below a view, in layout order. */
    static String texts(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return visibleTexts(view);
    }

    private static String visibleTexts(View view) {
        // Views that are hidden, gone or without on-screen area add nothing, and neither does
        // anything below them.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Empty texts add nothing, and each text found ends with a newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
