/*
 * Helpers that act on an Activity's platform ActionBar: they place a custom view on its right,
 * turn on the home-as-up arrow, finish the activity when that arrow is tapped, and show, hide or
 * toggle the bar. Each public method first fetches the bar and does nothing when the activity has
 * none. Visibility can be saved under a key in a private preferences file and restored later, and
 * each change made through these methods is reported to an optional listener.
 */
package com.nearme.sync.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class ActionBarUtil {

	private static final String ACTIONBAR_SHOW = "ActionBarShow";
	
	public interface OnActionBarVisibilityChangeListener{
		void onActionBarVisibilityChange(boolean isVisibility);
	}
	
	public static void setCustomView(Activity activity, View view){
		ActionBar bar = activity.getActionBar();
        
        if (null != bar){
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
   		 	// The view is sized to its content and pinned right and vertically centred.
   		 	// DISPLAY_SHOW_CUSTOM has to be set first, or the bar does not draw a custom view.
   		 	bar.setCustomView(view, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
	}
	
	public static void setHomeAsUp(Activity activity){
		ActionBar actionBar = activity.getActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
	}
	
	/**
	 * Returns true only for the platform home item, after finishing the activity. Any other item
	 * returns false, so the caller's own menu handling can go on.
	 */
	public static boolean handleHomeAsUp(Activity activity, MenuItem menuItem){
		switch (menuItem.getItemId()) {
        case android.R.id.home:
            activity.finish();
            return true;
        }
        
        return false;
	}
	
	private static void setVisibility(ActionBar actionBar, boolean isVisibility, OnActionBarVisibilityChangeListener listener){
		if(isVisibility){
			actionBar.show();
		}else{
			actionBar.hide();
		}
		
		// When a listener is given, it receives the requested state right after show or hide is
		// called.
		if(null != listener){
			listener.onActionBarVisibilityChange(isVisibility);
		}
	}
	
	public static void changeVisibility(Activity activity, OnActionBarVisibilityChangeListener listener){
		ActionBar actionBar = activity.getActionBar();
		if(actionBar != null){
			// Toggles the bar: one that is showing gets hidden, and a hidden one gets shown.
			setVisibility(actionBar, !actionBar.isShowing(), listener);
        }
	}
	
	public static void setVisibility(Activity activity, boolean isShow,OnActionBarVisibilityChangeListener listener){
		ActionBar actionBar = activity.getActionBar();
		if(actionBar != null){
			setVisibility(actionBar, isShow, listener);
        }
	}
	
	public static boolean getVisibility(Activity activity){
		ActionBar actionBar = activity.getActionBar();
		if(actionBar != null){
			return actionBar.isShowing();
        }
		
		return false;
	}
	
	public static void saveActionBarShow(Activity activity, String key){
		// The file name is the fixed prefix plus key, so each key gets its own preferences file.
		// The bar's current state is stored, or false when the activity has no bar. commit writes
		// synchronously.
		activity.getSharedPreferences((ACTIONBAR_SHOW + key), Context.MODE_PRIVATE)
			.edit()
			.putBoolean(ACTIONBAR_SHOW, getVisibility(activity))
			.commit();
	}
	
	public static void loadActionBarShow(Activity activity, String key,OnActionBarVisibilityChangeListener listener){
		// Defaults to true when nothing has been saved under this key, so the first load shows the
		// bar.
		boolean isShow = activity.getSharedPreferences((ACTIONBAR_SHOW + key), Context.MODE_PRIVATE)
				.getBoolean(ACTIONBAR_SHOW, true);
		
		setVisibility(activity, isShow, listener);
	}
	
}
