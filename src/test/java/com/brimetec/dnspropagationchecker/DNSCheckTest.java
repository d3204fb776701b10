/*
 * Robolectric tests of the DNSCheck screen against a web API process that WebApiStandIn starts
 * once per class. Screens are opened through open, which records each controller so destroyOpened
 * can end them and their timers after every test. labelsOnceAllAnswered runs the main looper until
 * every name server's answer has arrived, then splits the output into the labels written before
 * each answer.
 */
package com.brimetec.dnspropagationchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DNSCheckTest {
    /**
     * The number of name-server entries each check is expected to write; labelsOnceAllAnswered and
     * the unreachable-API test count against it.
     */
    private static final int NAME_SERVERS = 28;
    /**
     * Shared by all tests in the class: started before the first test and destroyed after the
     * last.
     */
    private static Process webApi;

    @BeforeClass
    public static void startWebApi() throws Exception {
        webApi = WebApiStandIn.start();
    }

    @AfterClass
    public static void stopWebApi() {
        webApi.destroy();
    }

    private final List<ActivityController<DNSCheck>> opened = new ArrayList<>();

    /** Ends the screens that a test opened, and with them their timers, which share the tick. */
    @After
    public void destroyOpened() {
        for (ActivityController<DNSCheck> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts DNSCheck as MainActivity.checkHost does; a null host leaves the extra out. */
    private DNSCheck open(String host) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DNSCheck.class);
        if (host != null) {
            intent.putExtra("myExtra", host);
        }
        opened.add(Robolectric.buildActivity(DNSCheck.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Waits for all the entries, then returns their labels in arrival order, checking each holds the answer. */
    private static List<String> labelsOnceAllAnswered(TextView output, String answer) throws Exception {
        // With limit -1, split keeps trailing empty pieces, so the piece count is the number of
        // answers plus one; more than 28 pieces means every name server has answered.
        WebApiStandIn.idleUntil(() -> output.getText().toString().split(Pattern.quote(answer), -1).length > NAME_SERVERS);
        String text = output.getText().toString();
        String entries = text.substring(text.indexOf("\n\n\n") + 3);
        // Each entry is a label, a newline, the answer and a newline, so the text "A\nX\nB\nX\n"
        // splits into A, B and one empty piece; 28 entries give 29 pieces, the last of them empty.
        List<String> labels = Arrays.asList(entries.split(Pattern.quote("\n" + answer + "\n"), -1));
        assertEquals(text, NAME_SERVERS + 1, labels.size());
        assertEquals("", labels.get(NAME_SERVERS));
        return labels.subList(0, NAME_SERVERS);
    }

    @Test
    public void checkListsEveryNameServerWithItsAnswerAndTheTimerAllowsTheNextCheck() throws Exception {
        // The expected answer is fetched from the same API directly, so the test holds for
        // whatever the local resolver returns for localhost.
        String answer = WebApiStandIn.answer("localhost");
        DNSCheck activity = open("localhost");
        Button checkBtn = activity.findViewById(R.id.checkBtn);
        TextView output = activity.findViewById(R.id.output);

        assertFalse(checkBtn.isEnabled());
        assertEquals("Target host: localhost", ((TextView) activity.findViewById(R.id.target)).getText().toString());
        assertTrue(output.getText().toString(), output.getText().toString()
                .matches("(?s)DNS query\\(s\\) initiated at: \\d\\d:\\d\\d:\\d\\d - \\d\\d/\\d\\d/\\d{4}\n\n\n.*"));
        List<String> labels = labelsOnceAllAnswered(output, answer);
        assertEquals(NAME_SERVERS, new HashSet<>(labels).size());
        assertTrue(labels.containsAll(Arrays.asList("[US] Google Public DNS ", "[DE] DNSWatch Public DNS #1 ",
                "[DE] DNSWatch Public DNS #2 ", "[MY] Malaysia Unknown Provider", "[RO] Vodafone RO via XNET.RO")));

        // idleUntil returns quietly on timeout, so the assertion below is what fails if the timer
        // never re-enables the button.
        WebApiStandIn.idleUntil(checkBtn::isEnabled);
        assertTrue(checkBtn.isEnabled());

        checkBtn.performClick();
        assertFalse(checkBtn.isEnabled());
        // A new check is expected to reset the output to a header that ends in the three newlines
        // placed before the entries.
        assertTrue(output.getText().toString().endsWith("\n\n\n"));
        labelsOnceAllAnswered(output, answer);
    }

    @Test
    public void emptyHostShowsTheErrorLineAndNoExtraSendsNothing() throws Exception {
        String error = WebApiStandIn.answer("");
        TextView output = open("").findViewById(R.id.output);
        labelsOnceAllAnswered(output, error);

        DNSCheck withoutExtra = open(null);
        assertEquals("", ((TextView) withoutExtra.findViewById(R.id.target)).getText().toString());
        assertEquals("", ((TextView) withoutExtra.findViewById(R.id.output)).getText().toString());
    }

    @Test
    public void unreachableWebApiShowsTheErrorUnderEveryLabel() throws Exception {
        String webApiUrl = DNSCheck.webApiUrl();
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so every request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("webapi.url", "http://127.0.0.1:" + closed.getLocalPort() + "/dnspchk-webapi/index.php");
        }
        try {
            TextView output = open("localhost").findViewById(R.id.output);
            WebApiStandIn.idleUntil(() -> output.getText().toString().split("ConnectException", -1).length > NAME_SERVERS);
            String text = output.getText().toString();
            assertEquals(text, NAME_SERVERS + 1, text.split("ConnectException", -1).length);
            assertTrue(text, text.contains("[US] Google Public DNS \njava.net.ConnectException"));
        } finally {
            // Restores the URL of the running process so that later tests in the class still reach
            // it.
            System.setProperty("webapi.url", webApiUrl);
        }
    }

    @Test
    public void destroyingTheCheckScreenEndsItsTimer() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<DNSCheck> controller = Robolectric.buildActivity(DNSCheck.class).setup();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // java.util.Timer names its thread "Timer-" plus a counter, so this keeps only the timer
        // threads created by the setup.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());

        controller.pause().stop().destroy();
        Thread timer = timers.iterator().next();
        // Waits at most five seconds; a timer still alive after that means destroy did not end it.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
