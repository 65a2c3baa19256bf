/*
 * An AlertDialog that reads a tint color from the current theme and applies it to the window
 * background each time the dialog is shown. Its nested Builder builds the dialog at once in its
 * constructor and writes each setter straight onto it, so create() hands back that same object.
 * Two helpers turn a plain Button into a dismiss or cancel control.
 */
package com.nearme.sync.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

public class BaseDialog extends AlertDialog {

    /**
     * Sentinel meaning no tint was found, used both as the default for the theme lookup and as the
     * check in show().
     */
    private static int NONE = -1;
    private int tint = NONE;

    public BaseDialog(Context context) {
        super(context);
        init();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        Resources.Theme theme = getContext().getTheme();
        // Asks the context theme for the single tint attribute; index 0 below refers to this
        // one-element array.
        TypedArray a = theme.obtainStyledAttributes(new int[] { android.R.attr.tint});
        tint = a.getColor(0, NONE);
        // The TypedArray must be recycled once the value is read.
        a.recycle();
    }

    @Override
    public void show() {
        // The background is tinted after super.show(), since the decor view and its background
        // drawable are set up by then.
        super.show();
        if (tint != NONE) {
            setTint(tint);
        }
    }

    public void setTint(int tint) {
        this.tint = tint;
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        Drawable d = getWindow().getDecorView().getBackground();
        if (d != null) {
            // mutate() gives this window its own drawable state, so the color filter does not
            // spread to other users of the same cached drawable; a window with no background is
            // left alone.
            d.mutate().setColorFilter(tint, mode);
        }
    }

    /**
     * Attaches a listener that only dismisses the dialog; any listener already on the button is
     * replaced.
     */
    public void setPositiveButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Same as setPositiveButton but calls cancel(), which also notifies a registered cancel
     * listener.
     */
    public void setCancelButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public static class Builder extends AlertDialog.Builder {

        private BaseDialog dialog;

        public Builder(Context context) {
            super(context);
            dialog = new BaseDialog(context);
        }

        public Builder(Context context, int theme) {
            // The theme goes only to the BaseDialog; the parent builder is created without it, and
            // create() ignores anything the parent builder holds.
            super(context);
            dialog = new BaseDialog(context, theme);
        }

        /**
         * Returns the dialog made in the constructor, so repeated calls give the same instance.
         */
        public BaseDialog create() {
            return dialog;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }
        
        public Builder setPositiveButton(CharSequence text ,DialogInterface.OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text,listener);
            return this;
        }
        
        public Builder setIcon(int iconId) {
            dialog.setIcon(iconId);
            return this;
        }

    }

}
