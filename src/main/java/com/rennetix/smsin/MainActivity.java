package com.rennetix.smsin;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Holds one screen at a time, inbox first, and the three buttons that switch between them.
 */
public class MainActivity extends Activity {
    // Sent with every request to the portal.
    public static String idToken;
    // The portal's address, which the "server_url" setting can point elsewhere.
    static String serverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read on every creation, so a recreated activity takes the token of the account signed in
        // now.
        idToken = GoogleSignIn.getLastSignedInAccount(this).getIdToken();
        // Read only here, so a changed server_url setting takes effect on the next creation; the
        // R.string value is used while the setting is absent.
        serverUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("server_url", getResources().getString(R.string.server_url));
        // On recreation the fragment manager restores the shown screen itself, and adding the
        // inbox again would replace it.
        if (savedInstanceState == null) {
            showInbox(null);
        }
    }

    public void showInbox(View view) {
        show(new InboxFragment());
    }

    public void showOutbox(View view) {
        show(new OutboxFragment());
    }

    public void showCompose(View view) {
        show(new ComposeFragment());
    }

    private void show(Fragment fragment) {
        // No back stack entry is added, so Back leaves the activity instead of returning to the
        // previous screen.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
