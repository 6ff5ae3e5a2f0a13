package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvovex.backend.Backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Lets the paused main looper run while the app's requests (worker threads of the xUtils
 * replacement, answered by the backend replacement) deliver their callbacks.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Advances the main looper's clock by millis, then keeps it running for a while in real time. */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        until(() -> false, 300);
    }

    /** The backend replacement's data file. */
    public static JsonObject data() {
        return JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Runs the main looper until condition holds or timeoutMillis of real time pass; returns it. */
    public static boolean until(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
