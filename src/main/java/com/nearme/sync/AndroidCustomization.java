package com.nearme.sync;

import com.nearme.client.customization.Customization;
import com.nearme.client.ui.Bitmap;

/**
 * Android customization of the sync client.
 */
public class AndroidCustomization implements Customization {

    @Override
    public Bitmap getSourceIcon(int sourceId) {
        return new Bitmap(R.drawable.icon_cloud);
    }

    @Override
    public Bitmap getSourceDisabledIcon(int sourceId) {
        return new Bitmap(R.drawable.icon_contacts_grey);
    }

    /**
     * The contacts provider does not build display names from the name parts: the client does.
     */
    public boolean isDisplayNameSupported() {
        return false;
    }
}
