package com.valvivio.gsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network work off the UI thread. There is one worker thread, so tasks run in the
 * order they were handed in.
 */
public class Dispatcher {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LWSDK-dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    public static void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }
}
