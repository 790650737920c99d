/*
 * Checks the outbox screen's status column and that its load reruns after leaving and returning
 * mid-load.
 */
package com.rennetix.smsin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class OutboxTest extends PortalTest {

    @Test
    public void eachStatusShowsItsTextAndAnUnknownCodeShowsAsItIs() throws InterruptedException {
        portal.record("+15550001", "One - Ana", "0");
        portal.record("+15550002", "Two - Ana", "1");
        portal.record("+15550003", "Three - Ana", "2");
        // An unknown status "7" must show as it is; rows come back newest first, so the expected
        // list runs in reverse of recording.
        portal.record("+15550004", "Four - Ana", "7");
        MainActivity activity = start(R.id.outbox_btn);
        await(() -> !rows(activity, R.id.rv_outbox).isEmpty());
        assertEquals(Arrays.asList("+15550004 | Four - Ana | 7",
                "+15550003 | Three - Ana | " + activity.getString(R.string.str_outbox_2),
                "+15550002 | Two - Ana | " + activity.getString(R.string.str_outbox_1),
                "+15550001 | One - Ana | " + activity.getString(R.string.str_outbox_0)),
                rows(activity, R.id.rv_outbox));
    }

    @Test
    public void aLoadCutShortByLeavingTheAppRunsAgainOnReturn() throws Exception {
        // One recorded row, so the reload after returning leaves the list non-empty.
        portal.record("+15550001", "One - Ana", "1");
        leaveAndReturnWhileLoading(R.id.outbox_btn, R.id.rv_outbox);
    }
}
