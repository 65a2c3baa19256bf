package com.nearme.client.ui;

import com.nearme.client.source.AppSyncSource;

/**
 * The widget of one sync source on a screen.
 */
public interface UISyncSource {
    void setSource(AppSyncSource source);

    void setContainer(UISyncSourceContainer container);

    void setIcon(Bitmap icon);

    void setTitle(String title);
}
