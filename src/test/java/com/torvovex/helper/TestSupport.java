/*
 * Helpers shared by the job tests. Robolectric's main looper is paused, so settle and until run it
 * by hand while the backend replacement answers on other threads; the started helpers read
 * Robolectric's queue of started activities and consume what they pass over. fresh and answerAll
 * change process-wide state that a test must put back, answerAll through a later Backend.start().
 */
package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.torvovex.backend.Backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * Lets the paused main looper run while the app's requests (worker threads of the xUtils
 * replacement, answered by the backend replacement) deliver their callbacks; the started
 * activities, singletons and data file the job tests share.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Advances the main looper's clock by millis, then keeps it running for a while in real time. */
    public static void settle(long millis) {
        // idleFor runs the tasks due within millis of looper time; the 300 ms of real time that
        // follow, idling every 20 ms, let callbacks posted by worker threads meanwhile run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        until(() -> false, 300);
    }

    /** The backend replacement's data file. */
    public static JsonObject data() {
        // Parses the file anew on each call, so callers get their own tree and may change it
        // freely.
        return JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Points the app's requests at a server that answers each with this JSON body (a failed or
     * empty reply) until Backend.start() points them back.
     */
    public static void answerAll(String body) {
        try {
            HttpServer server = Backend.serve(ex -> {
                // The content length must be the UTF-8 byte count, not the character count, so the
                // body is encoded before the headers go out.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }, null);
            // Sets the standard http.proxyPort property to the new server's port, so requests
            // routed through the HTTP proxy settings reach it.
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        } catch (IOException | InterruptedException e) {
            // A server that can't start fails the calling test.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until condition holds or timeoutMillis of real time pass; returns it. */
    public static boolean until(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                // Runs everything posted so far before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                // The timeout is checked after the condition, so the condition is tried at least
                // once even with a zero timeout.
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                // The 20 ms pause gives worker threads time to post more work.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test instead of counting as false.
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops a process-wide singleton (static field "instance" unless named), as a new process would. */
    public static void fresh(Class<?> type, String... field) {
        try {
            Field f = type.getDeclaredField(field.length == 0 ? "instance" : field[0]);
            f.setAccessible(true);
            // A null owner works only for a static field.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started activity intent that matches (others started before it are passed over), or null. */
    public static Intent started(Predicate<Intent> match) {
        Intent next;
        // Non-matching intents are taken off the queue and lost, so a later search can't find
        // them.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (match.test(next)) {
                return next;
            }
        }
        return null;
    }

    /** The next started activity of that class, or null. */
    public static Intent started(Class<?> activity) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    /** The next started intent with that action, or null. */
    public static Intent startedAction(String action) {
        return started(i -> action.equals(i.getAction()));
    }

    /** The next intent handed over to another app (WeChat, Taobao, a browser), or null. */
    public static Intent handedOver() {
        // An intent with no component, or one for another package, counts as handed over.
        return started(i -> i.getComponent() == null || !i.getComponent().getPackageName().equals(app().getPackageName()));
    }

    /** Waits up to millis of real time for the next activity the app starts; null when none. */
    public static Intent started(long millis) {
        Intent[] next = new Intent[1];
        // The one-element array carries the found intent out of the lambda; the first started
        // intent of any kind is taken.
        until(() -> (next[0] = started(i -> true)) != null, millis);
        return next[0];
    }
}
