/*
 * A non-cancelable dialog with a title, message, horizontal progress bar and one button. Title and
 * click listener are stored by the constructor and applied in onCreate, where the views are first
 * found; setMessage, setProgerss and setIndeterminate touch those views, so they work only after
 * the dialog has been created, usually by its first show().
 */
package com.nearme.sync.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nearme.sync.R;

public class HorizontalProgressDialog extends Dialog {
    private View.OnClickListener mOnClickListener;

    private ProgressBar mProgress;
    private TextView mMessageView;
    private TextView mTitle;
    private Button mButton;
    private String title;

    public HorizontalProgressDialog(Context context, String title, View.OnClickListener listener) {
        super(context);
        mOnClickListener = listener;
        this.title = title;
    }

    public HorizontalProgressDialog(Context context, int theme, String title, View.OnClickListener listener) {
        super(context, theme);
        mOnClickListener = listener;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();

        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setContentView(R.layout.horizontal_progress_dialog);

        mTitle = (TextView)window.findViewById(R.id.title);
        mProgress = (ProgressBar)window.findViewById(R.id.progress);
        mMessageView = (TextView)window.findViewById(R.id.message);
        mButton = (Button)window.findViewById(R.id.cancel);
        // With a null listener the button gets no click handler and does nothing when pressed.
        if (mOnClickListener != null) {
            mButton.setOnClickListener(mOnClickListener);
        }

        setDialogTitle(title);

        // Back key and outside touches cannot close this dialog; only code or the button listener
        // can.
        setCancelable(false);


    }

    private void setDialogTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String msg) {
        mMessageView.setText(msg);
    }

    /**
     * Passes the value straight to the ProgressBar, which clamps it to its own range.
     */
    public void setProgerss(int progress) {
        mProgress.setProgress(progress);
    }

    public void setIndeterminate(boolean value) {
        mProgress.setIndeterminate(value);
    }

}
