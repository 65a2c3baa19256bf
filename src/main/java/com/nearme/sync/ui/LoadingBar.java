/*
 * A layout with two panels, a normal panel holding a progress spinner and hint text and a retry
 * panel holding a clickable retry hint. showNormal and showRetry swap which panel is visible and
 * record the choice in state, the only two places it changes. Within the normal panel,
 * setHintMessage replaces the spinner with text and showProgressBarAnimation swaps them back. init
 * inflates loading_bar into this view itself, so every view field is set before any public method
 * runs.
 */
package com.nearme.sync.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nearme.sync.R;

public class LoadingBar extends LinearLayout {

    public static final int STATE_NOARMAL = 0;
    public static final int STATE_RETRY = 1;

    private ProgressBar mProgressBar;
    private TextView mRetryHintView;
    private TextView mRemoteHintView;

    private LinearLayout normal;
    private LinearLayout retry;
    /**
     * Mirrors the last showNormal or showRetry call; it is not read back from the layout.
     */
    private int state = STATE_NOARMAL;


    public LoadingBar(Context context) {
        super(context);

        init();
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    
    public int getState(){
        return state;
    }

    public void showNormal() {
        normal.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        state = STATE_NOARMAL;
    }

    public void showRetry() {
        normal.setVisibility(View.GONE);
        retry.setVisibility(View.VISIBLE);
        state = STATE_RETRY;
    }

    /**
     * Hides the spinner so the hint text takes its place; showProgressBarAnimation reverses this.
     */
    public void setHintMessage(int resid) {
        mProgressBar.setVisibility(View.GONE);
        mRemoteHintView.setVisibility(View.VISIBLE);
        mRemoteHintView.setText(resid);
    }
    
    public void setHintMessage(String value) {
        mProgressBar.setVisibility(View.GONE);
        mRemoteHintView.setVisibility(View.VISIBLE);
        mRemoteHintView.setText(value);
    }

    public void setOnRetryListener(OnClickListener listener) {
        // A null listener is ignored, so any listener set earlier stays attached.
        if (listener != null) {
            mRetryHintView.setOnClickListener(listener);
        }
    }
    
    public void changeRetry(){
        // Flips VISIBLE to GONE and anything else, including INVISIBLE, to VISIBLE.
        mRetryHintView.setVisibility(mRetryHintView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    private void init() {
        // Passing this as root attaches the inflated views as children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.loading_bar, this);

        normal = (LinearLayout)this.findViewById(R.id.normal);
        retry = (LinearLayout)this.findViewById(R.id.retry);

        mProgressBar = (ProgressBar)findViewById(R.id.pb_progress);
        mRetryHintView = (TextView)findViewById(R.id.hint_retry);
        mRemoteHintView = (TextView)findViewById(R.id.remote_number);

    }

    public void resumeProgressBarAnimation() {
        // Acts only on a spinner already showing; cycling it through INVISIBLE makes the
        // ProgressBar stop and start its animation again.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showProgressBarAnimation() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRemoteHintView.setVisibility(View.GONE);
    }

}
