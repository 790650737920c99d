/*
 * Loads sent messages for the current idToken from outbox.php and lists them in a RecyclerView
 * with pull-to-refresh. Each load starts a fresh list, posts on a lazily created Volley queue, and
 * turns the "data" array into rows of destination, text and a readable status. onStop cancels
 * pending requests and disables the refresh layout; onStart reloads only when it finds the layout
 * disabled. Network errors and a missing or malformed array show a red top snackbar for four
 * seconds.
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

public class OutboxFragment extends Fragment {
    private RequestQueue requestQueue;
    private RecyclerView rvOutbox;
    /**
     * A new list is assigned before each load, and getData builds the adapter over it.
     */
    private List<RecyclerViewModel> mListOutbox;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_outbox, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rvOutbox = view.findViewById(R.id.rv_outbox);
        // Runs before getDataVolley, which needs mSwipeRefreshLayout for its spinner.
        setRefreshLayout(view);
        mListOutbox = new ArrayList<>();
        // This first load also creates the queue that onStop and onDestroy rely on.
        getDataVolley();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only onStop's cancel filter disables the layout, so this reload happens only after a
        // request was cancelled.
        if (!mSwipeRefreshLayout.isEnabled()) {
            mSwipeRefreshLayout.setEnabled(true);
            mListOutbox = new ArrayList<>();
            getDataVolley();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every pending request is cancelled on stop, and pull-to-refresh is disabled whenever a
        // request was queued; onStart then loads again.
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
        // The queue is non-null here because onViewCreated always starts a load.
        requestQueue.stop();
    }

    //Getting data from server...
    private void getDataVolley() {
        // The spinner is cleared in both the response and the error listener.
        mSwipeRefreshLayout.setRefreshing(true);

        StringRequest postRequest = new StringRequest(Request.Method.POST, MainActivity.serverUrl + "outbox.php",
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

        // onStop uses this queue, so it assumes a load has already started. It is created once.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(postRequest);
    }

    /**
     * Any JSON error, such as a missing "data" array or a missing field, shows the no-messages
     * snackbar; rows parsed before it stay in the list.
     */
    private void getData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            final JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonMessage = jsonArray.getJSONObject(i);

                String phoneNumber = jsonMessage.getString("DestinationNumber");
                String textMessage = jsonMessage.getString("TextDecoded");
                String status = jsonMessage.getString("Status");

                // Status codes "0", "1" and "2" become their resource strings; any other value is
                // shown exactly as the server sent it, for example "1" becomes str_outbox_1.
                switch (status) {
                    case "0":
                        status = getResources().getString(R.string.str_outbox_0);
                        break;
                    case "1":
                        status = getResources().getString(R.string.str_outbox_1);
                        break;
                    case "2":
                        status = getResources().getString(R.string.str_outbox_2);
                        break;
                }
                RecyclerViewModel model = new RecyclerViewModel();
                model.setRow_phoneNumber(phoneNumber);
                model.setRow_textMessage(textMessage);
                // The status text fills the row's time field, the slot InboxFragment fills with
                // ReceivingDateTime.
                model.setRow_time(status);
                mListOutbox.add(model);
                // Rebuilt on each pass; after the loop the adapter holds every parsed row.
                mRecyclerViewAdapter = new RecyclerViewAdapter(mListOutbox, getActivity());
                rvOutbox.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvOutbox.setItemAnimator(new DefaultItemAnimator());
                rvOutbox.setAdapter(mRecyclerViewAdapter);
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            showDialog(getResources().getString(R.string.str_no_messages));
            e.printStackTrace();
        }
    }

    void setRefreshLayout(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh list keeps a pull-to-refresh from adding rows to those already shown.
                mListOutbox = new ArrayList<>();
                getDataVolley();
            }
        });
    }

    /**
     * Always red; the handler closes the indefinite snackbar after 4000 ms and prints any
     * exception from dismiss.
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
