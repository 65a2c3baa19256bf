package com.nearme.sync.activities;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearme.client.source.AppSyncSource;
import com.nearme.client.ui.Bitmap;
import com.nearme.client.ui.UISyncSource;
import com.nearme.client.ui.UISyncSourceContainer;
import com.nearme.sync.R;

/**
 * The widget of a sync source on the home screen: its icon, its name and its sync button.
 */
public class AndroidUISyncSource extends LinearLayout implements UISyncSource {

    private final ImageView icon;
    private final TextView title;
    private final LinearLayout syncButton;

    public AndroidUISyncSource(Context context) {
        super(context);
        inflate(context, R.layout.source_item, this);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.source_name);
        syncButton = (LinearLayout) findViewById(R.id.sync_btn);
    }

    /**
     * Only a working, enabled source can be synced.
     */
    @Override
    public void setSource(AppSyncSource source) {
        syncButton.setEnabled(source.isWorking() && source.getConfig().getEnabled());
    }

    @Override
    public void setContainer(UISyncSourceContainer container) {
        // the widget asks nothing of its container: the screen listens to its button
    }

    /**
     * The icon's descriptor is a drawable id.
     */
    @Override
    public void setIcon(Bitmap bitmap) {
        icon.setImageResource((Integer) bitmap.getOpaqueDescriptor());
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }
}
