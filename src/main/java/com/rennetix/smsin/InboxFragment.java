/*
 * Loads the received messages for the current idToken from inbox.php and lists them in a
 * RecyclerView with pull-to-refresh. Each load starts a fresh list, posts on a lazily created
 * Volley queue, and turns the "data" array into rows of sender, text and receive time. onStop
 * cancels pending requests and disables the refresh layout, and onStart uses that disabled state
 * to know a reload is needed. Network errors and a missing or malformed array show a red top
 * snackbar for four seconds.
 */
package com.rennetix.smsin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidadvance.topsnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {
    private RequestQueue requestQueue;
    private RecyclerView rvInbox;
    /**
     * A new list is assigned, rather than this one cleared, before each load; getData builds the
     * adapter over it.
     */
    private List<RecyclerViewModel> mListInbox;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rvInbox = view.findViewById(R.id.rv_inbox);
        // Must run before getDataVolley, which calls setRefreshing on the layout this assigns.
        setRefreshLayout(view);
        mListInbox = new ArrayList<>();
        // The first load also creates the request queue that onStop and onDestroy use.
        getDataVolley();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: leaving the screen while a load is pending disables the layout; on return this
        // branch re-enables it and reloads into an empty list.
        if (!mSwipeRefreshLayout.isEnabled()) {
            mSwipeRefreshLayout.setEnabled(true);
            mListInbox = new ArrayList<>();
            getDataVolley();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The filter returns true, so every pending request is cancelled when the fragment stops.
        // It also disables pull-to-refresh, and only when at least one request is queued; onStart
        // then loads again.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                mSwipeRefreshLayout.setEnabled(false);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue exists here because onViewCreated always starts a load.
        requestQueue.stop();
    }

    //Getting data from server...
    private void getDataVolley() {
        // The spinner stays on until the response or error listener turns it off.
        mSwipeRefreshLayout.setRefreshing(true);

        StringRequest postRequest = new StringRequest(Request.Method.POST, MainActivity.serverUrl + "inbox.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        getData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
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
        // The queue is created here once and reused, so onStop depends on this having run at least
        // once.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(postRequest);
    }

    /**
     * Example: a "data" array with two messages gives two rows in server order; a missing "data"
     * key or a missing field shows the no-messages snackbar, keeping any rows already added.
     */
    private void getData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            final JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonMessage = jsonArray.getJSONObject(i);

                final String phoneNumber = jsonMessage.getString("SenderNumber");
                final String textMessage = jsonMessage.getString("TextDecoded");
                final String time = jsonMessage.getString("ReceivingDateTime");

                RecyclerViewModel model = new RecyclerViewModel();
                model.setRow_phoneNumber(phoneNumber);
                model.setRow_textMessage(textMessage);
                model.setRow_time(time);
                mListInbox.add(model);
                // The adapter and layout manager are rebuilt on every pass, so after the last item
                // the adapter covers the whole list.
                mRecyclerViewAdapter = new RecyclerViewAdapter(mListInbox, getActivity());
                rvInbox.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvInbox.setItemAnimator(new DefaultItemAnimator());
                rvInbox.setAdapter(mRecyclerViewAdapter);
                mRecyclerViewAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            showDialog(getResources().getString(R.string.str_no_messages));
            e.printStackTrace();
        }
    }

    void setRefreshLayout(View view) {

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The same accent colour is given three times, so the spinner never changes colour.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new list keeps the reload from appending to the rows of the last load.
                mListInbox = new ArrayList<>();
                getDataVolley();
            }
        });
    }

    /**
     * Always red and closed after 4000 ms by the handler below; any exception from dismiss is
     * printed.
     */
    private void showDialog(final String message) {
        final TSnackbar mSnackBar = TSnackbar.make(getView(), message, TSnackbar.LENGTH_INDEFINITE);
        mSnackBar.setActionTextColor(Color.WHITE);
        View snackBarView = mSnackBar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorRed));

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
}
