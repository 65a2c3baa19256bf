/*
 * Backs a list view with one row per SMS thread entity, showing contact name, message count, body
 * and a selection mark. getView reuses row views through a ViewHolder kept in each view's tag.
 * Tapping a row's check area flips that entity's checked flag, reports the new state to the
 * optional listener and redraws the list. The bulk methods set or clear the flag on every entity
 * and refresh, while the position lookups read a thread's id and address. The list is held by
 * reference, so this adapter changes the caller's entities directly.
 */
package com.nearme.sync.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.funambol.util.Log;
import com.nearme.sync.R;

import java.util.List;

public class ThreadSmsListAdapter extends BaseAdapter {
    private List<ThreadSmsEntity> contents;
    private Context context;
    /**
     * May be null; the click handler checks it before calling.
     */
    private OnItemSelectStateListener onItemSelectStateListener;

    public interface OnItemSelectStateListener {
        public void onItemSelectStateChange(boolean isSelected);
    }

    public ThreadSmsListAdapter(Context context, List<ThreadSmsEntity> contents,
            OnItemSelectStateListener onItemSelectStateListener){
        this.contents = contents;
        this.context = context;
        this.onItemSelectStateListener = onItemSelectStateListener;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the list's order or contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_sms_thread_item, null);
        }
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only once per inflated row.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.address);
            holder.txtCount = (TextView) view.findViewById(R.id.count);
            holder.txtBody = (TextView) view.findViewById(R.id.body);
            holder.checked = (ImageView) view.findViewById(R.id.check_box);
            holder.checkArea = (ImageView) view.findViewById(R.id.check_box_bg);
            view.setTag(holder);
        }
        final ThreadSmsEntity entity = (ThreadSmsEntity) getItem(position);
        holder.txtName.setText(entity.getContactName());
        // A thread with 12 messages shows "(12)".
        holder.txtCount.setText("(" + entity.getMessageCount() + ")");
        holder.txtBody.setText(entity.getMessageBody());
        if (entity.getChecked()) {
            holder.checked.setImageResource(R.drawable.select_flag_pressed);
        } else {
            holder.checked.setImageResource(R.drawable.select_flag_normal);
        }
        // Each bind installs a new listener over the old one, so a recycled row always toggles the
        // entity now shown in it.
        holder.checkArea.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener hears the new state before the entity is updated, so inside the
                // callback getChecked still returns the old value.
                boolean selState = !entity.getChecked();
                if(onItemSelectStateListener != null){
                    onItemSelectStateListener.onItemSelectStateChange(selState);
                }
                entity.setChecked(selState);
                ThreadSmsListAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    class ViewHolder {
        public TextView txtName;
        public TextView txtCount;
        public TextView txtBody;
        public ImageView checked;
        public ImageView checkArea;
    }
    
    /**
     * Flips the flag without refreshing or telling the listener, so the caller must call
     * notifyDataSetChanged before the mark on screen changes.
     */
    public void changeCheckStatus(int pos){
    	ThreadSmsEntity container = (ThreadSmsEntity) getItem(pos);
		container.setChecked(!container.getChecked());
    }
    
    public long getThreadIdByPos(int pos){
        return ((ThreadSmsEntity) getItem(pos)).getThreadId();
    }
    public String getAddressByPos(int pos){
    	return ((ThreadSmsEntity) getItem(pos)).getAddress();
    }
    
    /**
     * Overridden to log the list size after every refresh, including those from row taps and the
     * bulk methods.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.debug("SAMPLEUSER TEST", "ffffffffff notify contents.size() = " + contents.size());
    }
    
    /**
     * On an empty list nothing is set but the refresh still runs; the select listener is not
     * called here.
     */
    public void changeSelectState(boolean state){
        Log.debug("SAMPLEUSER TEST", "ffffffffff change contents.size() = " + contents.size());
        for(ThreadSmsEntity cont : contents){
            cont.setChecked(state);
        }
        this.notifyDataSetChanged();
    }
    
    public void clearSelectState(){
        for(ThreadSmsEntity cont : contents){
            cont.setChecked(false);
        }
        this.notifyDataSetChanged();
    }
}
