package com.rennetix.smsin;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host: points the server_url setting at the portal given
 * as -Dportal, starts MainActivity and prints what the inbox screen shows.
 *
 * mvn -q test -Dtest=Launch -Dportal=http://127.0.0.1:8080/smsin/
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void inbox() throws InterruptedException {
        // Without -Dportal this stores null, which removes the setting, so the app falls back to
        // R.string.server_url.
        PortalTest.pointAt(System.getProperty("portal"));
        MainActivity activity = PortalTest.start(R.id.inbox_btn);
        // Whichever shows first: a snackbar for an error or an empty inbox, or rows.
        PortalTest.await(() -> PortalTest.snackbar(activity) != null
                || !PortalTest.rows(activity, R.id.rv_inbox).isEmpty());
        TextView snackbar = PortalTest.snackbar(activity);
        System.out.println(snackbar != null ? snackbar.getText()
                : String.join("\n", PortalTest.rows(activity, R.id.rv_inbox)));
    }
}
