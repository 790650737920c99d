/*
 * Lets the user enter a phone number, a name and a message, optionally pick the number from
 * contacts, and post the message to the server. Tapping send opens a non-cancelable progress
 * dialog, waits one second, then asks count.php for a count. That count decides whether sendPost
 * runs at once, after an interstitial ad closes, or after a rewarded-ad prompt. sendPost posts to
 * compose.php, and showDialog turns the server's reply code into a coloured top snackbar and
 * dismisses the progress dialog. Both requests share one lazily created Volley queue, which is
 * stopped in onDestroy, and each ad is reloaded after use so the next send can show it.
 */
package com.rennetix.smsin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeFragment extends Fragment {
    private RequestQueue queue;
    /**
     * Holds the last count from count.php as text; countMessage parses it as an int to choose the
     * sending route.
     */
    private String responseCode;
    private EditText mPhoneEdit, mNameEdit, mMessageEdit;
    private ProgressDialog mProgressDialog;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Read and reset to 0 in onRewardedVideoAdClosed, so a reward counts only for the ad showing
     * in which it was earned.
     */
    private int isRewarded = 0; //set to 1 once the user earns the reward
    /**
     * Request code for the contact picker; with no initializer it holds the int default 0.
     */
    int RESULT_PICK_CONTACT;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhoneEdit = view.findViewById(R.id.phone_edit);
        mNameEdit = view.findViewById(R.id.name_edit);
        mMessageEdit = view.findViewById(R.id.message_edit);
        ImageView imgContact = view.findViewById(R.id.contacts_image);

        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking from Phone.CONTENT_URI returns a URI to one phone data row, which
                // onActivityResult queries for its NUMBER column.
                Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactsIntent, RESULT_PICK_CONTACT);
            }
        });

        // Mobile Ads is initialized before the rewarded instance is fetched and the interstitial
        // is built below.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_initialize_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        //RewardedVideo
        mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        // Preloading lets mRewardedVideoAd.isLoaded() be true by the time the user accepts the
        // reward prompt.
        loadRewardedVideoAd();
        //Interstitial
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        // Preloaded so countMessage can find it ready; if it is not loaded, the message is sent
        // without an ad.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Interstitial closed then send message
                sendPost();
                // An interstitial is shown once, so a new one is requested after each close for
                // the next send.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the send button does not
        // appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_btn, menu);

        for(int i = 0; i < menu.size(); i++){
            Drawable drawable = menu.getItem(i).getIcon();
            if(drawable != null) {
                // mutate gives this icon its own drawable state, so the white tint does not spread
                // to other uses of the same drawable resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.send_btn) {
            // Starts the flow: progress dialog, one-second delay, count request, then the chosen
            // sending route.
            executeNow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // The queue is null if nothing was ever sent; stopping it keeps queued requests from
            // being dispatched after the fragment is gone.
            queue.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the phone field as it was; any failure here (no data, no row,
        // missing column) is printed and also leaves it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                final Uri uriContact = data.getData();
                Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(uriContact, null, null, null, null);
                // The picked URI names a single row, so the first row holds the chosen number.
                cursor.moveToFirst();
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
                mPhoneEdit.setText(number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Send message
    private void sendPost() {
        // One request queue serves every send and count, and stops when the screen is destroyed.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        // The server's JSON "response" value goes to showDialog, which also dismisses the progress
        // dialog; bad JSON or a network error shows the generic error string instead.
        StringRequest postRequest = new StringRequest(Request.Method.POST, MainActivity.serverUrl + "compose.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            showDialog(jsonObject.getString("response"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                            showDialog(getResources().getString(R.string.str_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        showDialog(getResources().getString(R.string.str_error));

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idToken", MainActivity.idToken);
                // Volley calls getParams when it builds the request body, so the fields are read
                // when the request is sent, not when it is created.
                params.put("DestinationNumber", mPhoneEdit.getText().toString());
                // The sender's name is appended to the text; for example message "Hi" and name
                // "Ann" give "Hi - Ann".
                params.put("TextDecoded", mMessageEdit.getText().toString() + " - " + mNameEdit.getText().toString());
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Posts only idToken to count.php; the returned count picks the route by which the message is
     * sent.
     */
    private void countMessage() {
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, MainActivity.serverUrl + "count.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            responseCode = jsonObject.getString("response");

                            // Example: "5" or more opens the reward prompt; "3" with an
                            // interstitial ready shows the ad, and sendPost runs when it closes;
                            // "3" with no ad ready sends at once.
                            if (Integer.parseInt(responseCode) >= 5) {
                                // 5 or more messages counted, so offer a rewarded ad..
                                showDialogRewarded();
                            } else if (mInterstitialAd.isLoaded()) {
                                // if interstitial ad isLoaded so show interstitial ad..
                                mInterstitialAd.show();
                            } else {
                                // interstitial ad is not Loaded then send message ..
                                sendPost();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Invalid JSON or a missing "response" key shows the generic error
                            // string; showDialog also dismisses the progress dialog.
                            showDialog(getResources().getString(R.string.str_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialog(getResources().getString(R.string.str_error));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idToken", MainActivity.idToken);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * The progress dialog cannot be cancelled; it stays up until showDialog, a "no" on the reward
     * prompt, or a closed rewarded ad without reward dismisses it.
     */
    private void executeNow() {
        Handler handler = new Handler();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.str_process));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The Handler is created on the main thread, so countMessage runs there 1000 ms after the
        // progress dialog appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countMessage();
            }
        }, 1000);
    }

    /**
     * Maps a server code to text and colour: "908" and "909" are green, "901" to "907" are red
     * with their own strings, and anything else, such as the generic error string passed in by
     * error paths, is red and shown as given.
     */
    private void showDialog(final String message) {
        int color;
        String msg;
        switch (message){
            case "908":
                color = getResources().getColor(R.color.colorGreen);
                msg = getResources().getString(R.string.str_response_908);
                break;
            case "909":
                color = getResources().getColor(R.color.colorGreen);
                msg = getResources().getString(R.string.str_response_909);
                break;
            case "901":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_901);
                break;
            case "902":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_902);
                break;
            case "903":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_903);
                break;
            case "904":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_904);
                break;
            case "905":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_905);
                break;
            case "906":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_906);
                break;
            case "907":
                color = getResources().getColor(R.color.colorRed);
                msg = getResources().getString(R.string.str_response_907);
                break;
            default:
                color = getResources().getColor(R.color.colorRed);
                msg = message;
                break;
        }

        // Every result path passes through here, so this is where the progress dialog from
        // executeNow ends.
        mProgressDialog.dismiss();

        // The snackbar is indefinite and is closed by the handler below after 4000 ms; any
        // exception from dismiss is printed rather than thrown.
        final TSnackbar mSnackBar = TSnackbar.make(getView(), msg, TSnackbar.LENGTH_INDEFINITE);
        mSnackBar.setActionTextColor(Color.WHITE);
        View snackBarView = mSnackBar.getView();
        snackBarView.setBackgroundColor(color);

        //Set Snack Bar Time 4 second
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    mSnackBar.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 4000);
        mSnackBar.show();


    }

    //RewardedVideoAdListener start...
    RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        // Sends only if onRewarded fired during this showing; closing early just dismisses the
        // progress dialog, so nothing is sent.
        @Override
        public void onRewardedVideoAdClosed() {
            // if ad closed and user get Reward so send msg..
            if (isRewarded == 1) {
                sendPost();
            } else {
                //if user click close without take rewarded ...
                mProgressDialog.dismiss();
            }
            // Cleared so the next rewarded ad must be watched again before a send.
            isRewarded = 0;
            // A rewarded ad plays once, so the next one is requested as soon as this one closes.
            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            //   if user earns the reward so isRewarded = 1...
            isRewarded = 1;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        // A failed load leaves isLoaded() false, so accepting the prompt sends the message without
        // an ad.
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

        }
    };

    /**
     * The prompt cannot be cancelled, so the user must choose: "yes" plays the ad if one is ready
     * and otherwise sends at once, and "no" closes the progress dialog without sending.
     */
    private void showDialogRewarded() {
        new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.str_rewardedDialog))
                .setPositiveButton(getResources().getString(R.string.str_rewardedDialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRewardedVideoAd.isLoaded()) {
                            //if ad is Loaded so show ad else send message
                            mRewardedVideoAd.show();
                        } else {
                            sendPost();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_rewardedDialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Called once in onViewCreated and again after each rewarded ad closes, so only one ad is
     * requested at a time.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getResources().getString(R.string.admob_rewarded_id),
                new AdRequest.Builder().build());
    }
}
