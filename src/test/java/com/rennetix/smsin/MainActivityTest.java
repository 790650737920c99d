/*
 * Checks, without a portal, that MainActivity opens on the inbox and that the outbox and compose
 * buttons swap in their screens, the compose one with a Send menu item.
 */
package com.rennetix.smsin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheInboxAndItsButtonsBringUpTheOtherScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.rv_inbox));

        activity.findViewById(R.id.outbox_btn).performClick();
        // The fragment replace is committed, not run at once, so the main looper must idle before
        // the new screen's views exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.rv_outbox));

        activity.findViewById(R.id.compose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.phone_edit));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.send_btn));
    }
}
