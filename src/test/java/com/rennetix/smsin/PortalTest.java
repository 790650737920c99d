package com.rennetix.smsin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.volley.NetworkDispatcher;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SmsPortal;

/**
 * Starts the portal stand-in on a free port for each test, with the server_url setting pointing at
 * it, and reads the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    SmsPortal portal;

    @Before
    public void startPortal() throws Exception {
        // Port 0 takes a free port, so tests never clash over one.
        portal = new SmsPortal(0);
        // Must be set before start, since MainActivity reads server_url only in onCreate.
        pointAt(url(portal.port()));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** The address of a portal on this machine's given port. */
    static String url(int port) {
        return "http://127.0.0.1:" + port + "/smsin/";
    }

    static void pointAt(String serverUrl) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", serverUrl).commit();
    }

    static MainActivity start(int screenButton) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(screenButton).performClick();
        // Runs the fragment transaction, so the chosen screen's views exist on return.
        idle();
        return activity;
    }

    /**
     * Leaves the app and comes back while the screen's first load waits on a portal that never
     * answers, then awaits the reload from the real portal, with pull-to-refresh on again; no new
     * request queue may start for it.
     */
    void leaveAndReturnWhileLoading(int screenButton, int listId) throws IOException, InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The socket never accepts or answers, so the first load hangs until the activity leaves.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Set directly, because onCreate has already read the setting.
            MainActivity.serverUrl = url(silent.getLocalPort());
            activity.findViewById(screenButton).performClick();
            idle();
            // Counted while the first load is pending, so the check on return shows whether
            // another queue started.
            long threads = networkThreads();
            controller.pause().stop();
            // The load that runs on return must reach the real portal.
            MainActivity.serverUrl = url(portal.port());
            controller.start().resume();
            await(() -> !rows(activity, listId).isEmpty());
            assertTrue(activity.findViewById(R.id.swipeRefreshLayout).isEnabled());
            assertEquals(threads, networkThreads());
        }
    }

    /** Volley's live network threads, once those of stopped queues have ended. */
    private static long networkThreads() throws InterruptedException {
        // Gives threads of a stopped queue time to end before counting.
        Thread.sleep(200);
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the portal's answer shows. */
    static void await(BooleanSupplier shown) throws InterruptedException {
        // Ten seconds, then the loop fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.getAsBoolean()) {
            assertTrue("no answer from the portal", System.currentTimeMillis() < end);
            // Lets the network thread deliver before idle runs the posted callbacks.
            Thread.sleep(20);
            idle();
        }
    }

    /** Each row of the list as "number | text | time". */
    static List<String> rows(Activity activity, int listId) {
        // The list's first child holds one view per row.
        ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(listId)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            rows.add(text(row, R.id.row_phoneNumber) + " | " + text(row, R.id.row_textMessage) + " | "
                    + text(row, R.id.row_time));
        }
        return rows;
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    static void assertSnackbar(Activity activity, int text, int color) {
        TextView snackbar = snackbar(activity);
        assertEquals(activity.getString(text), snackbar.getText().toString());
        // Throws ClassCastException if the bar's background is not a plain colour.
        assertEquals(activity.getColor(color), ((ColorDrawable) snackbar.getBackground()).getColor());
    }

    /** The newest snackbar on the screen, or null. */
    static TextView snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The newest bar is added last; on empty content getChildAt gives null, so this returns
        // null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }
}
