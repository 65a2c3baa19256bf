/*
 * Models one selectable dialog choice: a message shown to the user and an int value tied to a
 * screen. Running it dismisses its selection dialog when an id has been set, marks it chosen, then
 * calls the onClick hook that subclasses override.
 */
package com.nearme.client.controller;

import com.nearme.client.ui.DisplayManager;
import com.nearme.client.ui.Screen;

import java.util.Vector;

/** General dialog options class */
public abstract class DialogOption implements Runnable{
    private static final String TAG = "DialogOption";
    protected DisplayManager displayManager;
    protected String description; // message which will appear to the user
    protected int value = 0;

    protected boolean chosen = false;
    protected Screen screen;
    protected int dialogId;
    /**
     * The first constructor adds the option itself as the chain's first element, while the second
     * leaves the chain empty.
     */
    protected Vector chain = new Vector(); // used to form a chain of options
    private boolean dark = false;

    public DialogOption(DisplayManager dm, Screen screen, String description, int value){
        this.displayManager = dm;
        this.description = description;
        this.value = value;
        this.screen = screen;
        this.chain.addElement(this);
        // The id starts at -1, so run dismisses nothing until setDialogId supplies a real dialog
        // id.
        this.dialogId = -1;
    }

    public DialogOption(Screen screen , String description, int value){
        this.description = description;
        this.value = value;
        this.screen = screen;
        this.dialogId = -1; // no display manager, so no dialog to dismiss
    }

    public String getDescription(){return description;}
    public int getValue(){return value;}
    public Screen getScreen(){return screen;}
    public void setDialogId(int id){
        this.dialogId = id;
    }
    public  void run(){
        if (-1 != this.dialogId)
            this.displayManager.dismissSelectionDialog(this.dialogId);

        // Chosen is set before onClick, so isChosen already returns true inside the hook.
        this.chosen = true;
        onClick();
    }

    public boolean isChosen(){ return chosen; }
    public void onClick(){/** should be overridden by child classes */}

    public void setDark(boolean b){
        dark = b;
    }
    public boolean isDark(){
        return dark;
    }
}
