/*
 * Checks the inbox screen against the in-memory portal: received messages show newest first, a
 * pull reloads them, a stopped portal or an empty inbox each bring a red snackbar, and a load cut
 * off by leaving the app runs again.
 */
package com.rennetix.smsin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.List;

public class InboxTest extends PortalTest {

    @Test
    public void receivedSmsShowAsRowsAndAPullLoadsThemOnce() throws InterruptedException {
        portal.receive("+15550001", "Hello");
        portal.receive("+15550002", "Are you there?");
        MainActivity activity = start(R.id.inbox_btn);
        await(() -> rows(activity, R.id.rv_inbox).size() == 2);
        List<String> rows = rows(activity, R.id.rv_inbox);
        // The portal inserts each SMS at the front, so the later one is row 0; the time must match
        // the portal's yyyy-MM-dd HH:mm:ss form.
        assertTrue(rows.get(0), rows.get(0).matches("\\+15550002 \\| Are you there\\? \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(rows.get(1), rows.get(1).startsWith("+15550001 | Hello | "));

        portal.receive("+15550003", "Third");
        pull(activity.findViewById(R.id.swipeRefreshLayout));
        // Waits for at least three rather than exactly three, so a pull that appended to the old
        // rows fails on the count below, at 5, instead of timing out.
        await(() -> rows(activity, R.id.rv_inbox).size() >= 3);
        rows = rows(activity, R.id.rv_inbox);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("+15550003 | Third | "));
    }

    /**
     * Down at y 10, then move and up at 200 dp: the stub layout needs more than 64 dp past the
     * down point, and at density 1 this gives 190.
     */
    private static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        float distance = 200 * view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, distance, 0));
    }

    @Test
    public void aServerThatIsDownShowsTheRedError() throws InterruptedException {
        portal.stop();
        MainActivity activity = start(R.id.inbox_btn);
        await(() -> snackbar(activity) != null);
        assertSnackbar(activity, R.string.str_error, R.color.colorRed);
    }

    @Test
    public void nothingReceivedShowsNoMessages() throws InterruptedException {
        MainActivity activity = start(R.id.inbox_btn);
        await(() -> snackbar(activity) != null);
        assertSnackbar(activity, R.string.str_no_messages, R.color.colorRed);
        assertEquals(0, rows(activity, R.id.rv_inbox).size());
    }

    @Test
    public void aLoadCutShortByLeavingTheAppRunsAgainOnReturn() throws Exception {
        portal.receive("+15550001", "Hello");
        leaveAndReturnWhileLoading(R.id.inbox_btn, R.id.rv_inbox);
    }
}
