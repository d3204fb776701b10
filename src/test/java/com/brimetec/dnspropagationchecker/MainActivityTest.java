/*
 * Robolectric tests of the main screen's host field, Check button and Clear history button, and of
 * the search history they keep in the PingBusPrefs shared preferences under SearchHistory. The
 * field's suggestion adapter is read as the in-memory history, and a newly set up MainActivity
 * shows what a restart loads from preferences.
 */
package com.brimetec.dnspropagationchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh activity shows only what it loads from preferences, so its adapter reveals the
     * stored history.
     */
    private static ListAdapter suggestionsOfNewMainActivity() {
        return ((AutoCompleteTextView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.host)).getAdapter();
    }

    /**
     * Both key-down and key-up are dispatched, as a real Enter press would send them.
     */
    private static void pressEnter(AutoCompleteTextView host) {
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void mainScreenOpensWithHostFieldCheckAndClearHistory() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AutoCompleteTextView host = activity.findViewById(R.id.host);
        assertEquals(0, host.getAdapter().getCount());
        // Masking with TYPE_MASK_CLASS compares only the input class and ignores the variation and
        // flag bits.
        assertEquals(InputType.TYPE_CLASS_TEXT, host.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals("Check", ((Button) activity.findViewById(R.id.checkHost)).getText().toString());
        assertEquals("Clear history", ((Button) activity.findViewById(R.id.clearHistory)).getText().toString());
    }

    @Test
    public void checkShowsToastStartsDnsCheckWithTheHostAndStoresIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the window focus so that requestFocus on the host field can take effect.
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        AutoCompleteTextView host = activity.findViewById(R.id.host);
        host.requestFocus();
        host.setText("example.org");

        activity.findViewById(R.id.checkHost).performClick();
        // Runs the work posted to the main looper, such as the toast, before the assertions read
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("DNS propagation can take up to 48 hours worldwide.", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DNSCheck.class.getName(), started.getComponent().getClassName());
        assertEquals("example.org", started.getStringExtra("myExtra"));
        // The checked host is expected among the suggestions at once, without restarting the
        // screen.
        assertEquals(1, host.getAdapter().getCount());
        assertEquals("example.org", host.getAdapter().getItem(0));
        assertEquals(InputType.TYPE_CLASS_TEXT, host.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void enterStoresTheHostOnceAndHistoryIsRestoredAfterStop() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AutoCompleteTextView host = controller.get().findViewById(R.id.host);
        host.setText("example.org");

        pressEnter(host);
        // A second Enter with the same text must not add a duplicate, so the count stays at 1.
        pressEnter(host);
        assertEquals(1, host.getAdapter().getCount());
        assertEquals("example.org", host.getAdapter().getItem(0));

        // Stopping the activity is what writes the history, and the preference holds it as a
        // string set.
        controller.pause().stop();
        assertEquals(Collections.singleton("example.org"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("PingBusPrefs", Context.MODE_PRIVATE).getStringSet("SearchHistory", null));
        ListAdapter restored = suggestionsOfNewMainActivity();
        assertEquals(1, restored.getCount());
        assertEquals("example.org", restored.getItem(0));

        // a host added to a loaded history reaches the preferences file, which a restart reads
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        host = second.get().findViewById(R.id.host);
        host.setText("example.net");
        pressEnter(host);
        second.pause().stop();
        // Android keeps each SharedPreferences file as shared_prefs/<name>.xml under the app's
        // data directory, so its content shows what was written to disk.
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/PingBusPrefs.xml");
        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(saved, saved.contains("example.org") && saved.contains("example.net"));
    }

    @Test
    public void clearHistoryEmptiesTheSuggestionsAndTheyStayEmptyAfterStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AutoCompleteTextView host = controller.get().findViewById(R.id.host);
        host.setText("example.org");
        pressEnter(host);

        controller.get().findViewById(R.id.clearHistory).performClick();
        assertEquals(0, host.getAdapter().getCount());
        // An empty set, not null, is expected: clearing stores an empty set rather than removing
        // the key.
        assertEquals(Collections.emptySet(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("PingBusPrefs", Context.MODE_PRIVATE).getStringSet("SearchHistory", null));

        controller.pause().stop();
        // A new activity created after stop must load no suggestions, which shows that the cleared
        // state was saved.
        assertEquals(0, suggestionsOfNewMainActivity().getCount());
    }
}
