/*
 * Stand-in for the TSnackbar library: a bar with the text at the top of the activity's content,
 * shown until dismiss removes it.
 */
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup content;
    private final TextView bar;

    private TSnackbar(ViewGroup content, CharSequence text) {
        this.content = content;
        bar = new TextView(content.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        int padding = (int) (16 * content.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
    }

    /** The bar stays until dismissed, whatever the duration. */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        View content = view;
        while (content.getId() != android.R.id.content) {
            content = (View) content.getParent();
        }
        return new TSnackbar((ViewGroup) content, text);
    }

    public View getView() {
        return bar;
    }

    /** The bar has no action, since no caller adds one, so there is no action text to colour. */
    public TSnackbar setActionTextColor(int color) {
        return this;
    }

    public void show() {
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void dismiss() {
        content.removeView(bar);
    }
}
