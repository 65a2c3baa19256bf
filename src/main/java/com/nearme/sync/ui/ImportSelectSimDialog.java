/*
 * A non-cancelable dialog offering two SIM choices plus a cancel button. Each constructor wraps
 * the two Runnables in listeners that first dismiss the dialog and then post the action to a
 * Handler, so the chosen action runs on a later loop pass. onCreate finds the buttons and wires
 * them, and setSimInfo fills the button labels from format strings, so it needs onCreate to have
 * run.
 */
package com.nearme.sync.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nearme.sync.R;

public class ImportSelectSimDialog extends Dialog {
    private View.OnClickListener mOnClickListenerA;
    private View.OnClickListener mOnClickListenerB;
    
    private Button selectA;
    private Button selectB;
    private Button cancel;
    
    private Resources mResources;
    public ImportSelectSimDialog(Context context ,Runnable actionA , Runnable actionB) {
        super(context);
        // The listener is created here, so its Handler binds to the Looper of the thread building
        // the dialog, which must have one.
        mOnClickListenerA = new MyButtonClickListener (actionA);
        mOnClickListenerB = new MyButtonClickListener (actionB);
        mResources = context.getResources();
    }

    public ImportSelectSimDialog(Context context, int theme , Runnable actionA , Runnable actionB) {
        super(context, theme);
        mOnClickListenerA = new MyButtonClickListener (actionA);
        mOnClickListenerB = new MyButtonClickListener (actionB);
        mResources = context.getResources();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        
        window.requestFeature(Window.FEATURE_NO_TITLE);
        
        window.setContentView(R.layout.select_sim_dialog);
        
        selectA = (Button)window.findViewById(R.id.sim1);
        if (mOnClickListenerA != null) {
            selectA.setOnClickListener(mOnClickListenerA);
        }
        selectB = (Button)window.findViewById(R.id.sim2);
        if (mOnClickListenerB != null) {
            selectB.setOnClickListener(mOnClickListenerB);
        }
        
        cancel = (Button)window.findViewById(R.id.cancel);
        // Cancel only dismisses; neither action is run.
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        setCancelable(false);
        
    }
    
    public void setSimInfo(String msgA,String msgB){
        // Each SIM text is inserted into its own format string to form the button label.
        selectA.setText(mResources.getString(R.string.dialog_sim_1_message, msgA));
        selectB.setText(mResources.getString(R.string.dialog_sim_2_message, msgB));
    }
    /**
     * Shared by both SIM buttons; dismisses before posting so the action runs with the dialog
     * already closing.
     */
    private class MyButtonClickListener implements View.OnClickListener{
        
        private Handler handler = new Handler ();
        private Runnable mAction;
        
        public MyButtonClickListener (Runnable action) {
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            // Posting instead of calling runs the action after this click callback has returned.
            handler.post(mAction);
        }
        
    }
}
