/*
 * Each start builds a fresh PhotoServer, so every test begins with empty counts and its own log.
 */
package com.mireria.pictures;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import photoserver.PhotoServer;

/** The stand-in server with the sample data, on the port of server_url, and a wait for the app. */
public class Server {

    public static PhotoServer start() throws Exception {
        return new PhotoServer(new File("stubs/server/data"), RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    /** Runs the main looper until done holds, for a few seconds at most; answers done. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each of up to 300 rounds advances the main looper 20 ms and sleeps 20 ms of real time,
        // about 6 seconds in all; the sleep gives the server and network threads time to answer.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
