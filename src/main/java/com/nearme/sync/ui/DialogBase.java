/*
 * Thin wrapper around an AlertDialog that subclasses must store in mAlertDialog, since the
 * constructor only keeps the Resources. Each method delegates to that dialog, so all of them need
 * it assigned before they are called.
 */
package com.nearme.sync.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;

public class DialogBase {

    protected AlertDialog mAlertDialog;
    protected Resources resources;
    
    protected int titleResId;
    protected int messageResId;
    protected int txtButtonOkResId;
    protected int txtButtonCancelResId;

    public DialogBase(Context context){
        resources = context.getResources();
    }
    
    public Dialog getDialog() {
        return mAlertDialog;
    }
    
    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }
    
    public void show() {
        mAlertDialog.show();
    }
    
    public void remove() {
        // Dismisses only while showing, so calling remove() on a hidden dialog does nothing.
        if (mAlertDialog.isShowing())
        mAlertDialog.dismiss();
    }
    
    public void setDialogMessage(int resId) {
        // Resolves the string id through the Resources kept from the constructor.
        mAlertDialog.setMessage(resources.getString(resId));
    }
    
    public void setDialogMessage(String resId) {
        mAlertDialog.setMessage(resId);
    }

}
