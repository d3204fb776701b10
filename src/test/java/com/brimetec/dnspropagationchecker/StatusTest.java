/*
 * Robolectric tests that the service status menu item opens Status, and that Status reports online
 * while a web API process runs and offline with a ConnectException once that process is gone.
 */
package com.brimetec.dnspropagationchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    private static String statusShown() throws Exception {
        TextView status = Robolectric.setupActivity(Status.class).findViewById(R.id.status);
        // Status writes its text only when the request completes, so the looper runs until the
        // view is non-empty.
        WebApiStandIn.idleUntil(() -> status.length() > 0);
        return status.getText().toString();
    }

    @Test
    public void serviceStatusMenuItemOpensStatus() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        shadowOf(activity).clickMenuItem(R.id.service_status);

        assertEquals(Status.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusIsOnlineWhenTheWebApiAnswersAndOfflineWithTheErrorWhenNothingListens() throws Exception {
        Process webApi = WebApiStandIn.start();
        try {
            assertEquals("The DNS web API is online.", statusShown());
        } finally {
            webApi.destroy();
            // Waiting for the process to exit makes sure its port is closed before the offline
            // check, which reuses the same webapi.url.
            webApi.waitFor();
        }

        String offline = statusShown();
        assertTrue(offline, offline.startsWith("The DNS web API is offline: java.net.ConnectException"));
    }
}
