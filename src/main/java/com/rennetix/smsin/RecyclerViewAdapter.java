/*
 * Feeds a RecyclerView from a list of message rows. onCreateViewHolder inflates one row layout per
 * holder, and the ViewHolder looks up its three text views once. onBindViewHolder then copies a
 * row's phone number, text and time into them each time a holder is bound to a position.
 */
package com.rennetix.smsin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as the caller's list, not a copy; getItemCount and onBindViewHolder read it on every
     * call.
     */
    private List<RecyclerViewModel> mListMessages;
    private Context mContext;

    RecyclerViewAdapter (List<RecyclerViewModel> mListMessages, Context mContext) {
        this.mListMessages = mListMessages;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // Passing parent lets the row's layout params resolve, while false leaves adding the view
        // to the RecyclerView itself.
        View mView = mInflater.inflate(R.layout.recycler_view, parent, false);
        return  new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position must lie in 0..size()-1, or get throws.
        RecyclerViewModel message = mListMessages.get(position);

        holder.row_phoneNumber.setText(message.getRow_phoneNumber());
        holder.row_textMessage.setText(message.getRow_textMessage());
        holder.row_time.setText(message.getRow_time());


    }

    @Override
    public int getItemCount() {
        return mListMessages.size();
    }

    class ViewHolder extends  RecyclerView.ViewHolder {

        TextView row_phoneNumber, row_textMessage, row_time;

        ViewHolder(View itemView) {
            super(itemView);

            row_phoneNumber = itemView.findViewById(R.id.row_phoneNumber);
            row_textMessage = itemView.findViewById(R.id.row_textMessage);
            row_time = itemView.findViewById(R.id.row_time);

        }
    }
}
