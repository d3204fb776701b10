package com.brimetec.dnspropagationchecker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts stubs/WebApi.java on a free port of 127.0.0.1 and points webapi.url at it. */
final class WebApiStandIn {
    static Process start() throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebApi.java", "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("webapi.url", line.substring(line.indexOf("http://")));
        return process;
    }

    /** What the stand-in answers for the host, inside its pre tags. */
    static String answer(String host) throws Exception {
        try (InputStream in = new URL(DNSCheck.webApiUrl() + "?host=" + host + "&ns=8.8.8.8").openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return body.substring("<pre>".length(), body.length() - "</pre>".length());
        }
    }

    /** Runs the main looper, where Ion and the timer post their work, until done or 20 seconds pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
