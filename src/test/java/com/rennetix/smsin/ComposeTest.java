/*
 * Drives the compose screen against the in-memory portal: compose fills a number with a fixed name
 * and text, send picks Send, and assertAnswer waits for the progress dialog to close before
 * reading the snackbar. The portal stores the text as "Hi - Ana" with status "0", which is the
 * outbox row the tests expect. With five messages recorded today, a send brings the rewarded
 * dialog first, and the tests choose its buttons or close the video before its reward.
 */
package com.rennetix.smsin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class ComposeTest extends PortalTest {

    private static MainActivity compose(String phone) {
        MainActivity activity = start(R.id.compose_btn);
        ((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Ana");
        ((EditText) activity.findViewById(R.id.message_edit)).setText("Hi");
        return activity;
    }

    /** Chooses Send and returns the progress dialog that this shows. */
    private static Dialog send(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.send_btn);
        // Taken before the one-second wait, while the newest dialog is still the progress dialog
        // of this send.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The count is asked for one second after Send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return progress;
    }

    /** Waits for the progress dialog to close, then checks the snackbar that the answer brought. */
    private static void assertAnswer(MainActivity activity, Dialog progress, int text, int color)
            throws InterruptedException {
        await(() -> !progress.isShowing());
        assertSnackbar(activity, text, color);
    }

    /**
     * Switches to the outbox and waits until it shows exactly size rows; a list that settles at
     * another size fails by timeout after ten seconds, not by an assertion.
     */
    private static List<String> outbox(MainActivity activity, int size) throws InterruptedException {
        activity.findViewById(R.id.outbox_btn).performClick();
        idle();
        await(() -> rows(activity, R.id.rv_outbox).size() == size);
        return rows(activity, R.id.rv_outbox);
    }

    @Test
    public void sendQueuesTheMessageWithTheName() throws InterruptedException {
        MainActivity activity = compose("+15550001");
        // +15550001 passes the portal's number pattern and "Hi - Ana" is under 160 characters, so
        // the portal queues it and answers 908, shown green.
        assertAnswer(activity, send(activity), R.string.str_response_908, R.color.colorGreen);
        assertEquals("+15550001 | Hi - Ana | " + activity.getString(R.string.str_outbox_0),
                outbox(activity, 1).get(0));
    }

    @Test
    public void anEmptyNumberIsRefusedAndNothingIsQueued() throws InterruptedException {
        MainActivity activity = compose("");
        assertAnswer(activity, send(activity), R.string.str_response_902, R.color.colorRed);
        activity.findViewById(R.id.outbox_btn).performClick();
        String noMessages = activity.getString(R.string.str_no_messages);
        // An empty list would match before the load ends, so the test waits for the newest
        // snackbar to read the no-messages text, which the portal's empty {} answer brings.
        await(() -> snackbar(activity).getText().toString().equals(noMessages));
    }

    /** Waits for the rewarded dialog that a send brings with five sent today. */
    private static AlertDialog rewardedDialog(MainActivity activity) throws InterruptedException {
        // ProgressDialog is itself an AlertDialog, so this waits until the newest alert is some
        // other kind before taking it as the rewarded dialog.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog rewarded = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_rewardedDialog), shadowOf(rewarded).getMessage().toString());
        return rewarded;
    }

    private MainActivity composeAfterFive() {
        for (int i = 0; i < 5; i++) {
            // Status "1" dated today, so count.php answers 5; these rows also fill the outbox
            // beside any new message.
            portal.record("+1555000" + i, "Earlier - Ana", "1");
        }
        return compose("+15550009");
    }

    @Test
    public void afterFiveSentTodayYesSendsAfterTheReward() throws InterruptedException {
        MainActivity activity = composeAfterFive();
        Dialog progress = send(activity);
        // Yes shows the stub rewarded video, which plays through to its reward and close at once,
        // after which the message goes out.
        rewardedDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAnswer(activity, progress, R.string.str_response_908, R.color.colorGreen);
        // Five earlier rows plus the new one make 6, with the new one first.
        assertEquals("+15550009 | Hi - Ana | " + activity.getString(R.string.str_outbox_0),
                outbox(activity, 6).get(0));
    }

    @Test
    public void afterFiveSentTodayNoOrAVideoClosedWithoutItsRewardSendsNothing() throws InterruptedException {
        MainActivity activity = composeAfterFive();
        Dialog progress = send(activity);
        // No closes the rewarded dialog; after idling, the progress dialog must be gone and
        // nothing sent.
        rewardedDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(progress.isShowing());

        progress = send(activity);
        rewardedDialog(activity);
        ComposeFragment compose = (ComposeFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // Calls the fragment's listener directly, with no onRewarded before it, as when a video is
        // closed before its reward.
        compose.rewardedVideoAdListener.onRewardedVideoAdClosed();
        assertFalse(progress.isShowing());
        assertEquals(5, outbox(activity, 5).size());
    }

    /** Stands for the phone's contacts: every picked phone row has the same number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER});
            cursor.addRow(new Object[] {"+15550042"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactFillsThePhoneNumber() {
        // Registers Contacts under the contacts authority, so queries for Phone.CONTENT_URI in
        // this test reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = start(R.id.compose_btn);
        EditText phone = activity.findViewById(R.id.phone_edit);
        phone.setText("+15550001");
        activity.findViewById(R.id.contacts_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("+15550001", phone.getText().toString());
        // Contacts ignores the row id 7, so the number read back is its single row's +15550042.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        assertEquals("+15550042", phone.getText().toString());
    }
}
