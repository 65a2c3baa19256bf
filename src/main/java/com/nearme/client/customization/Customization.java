/*
 * Supplies a sync source's enabled and disabled icons, chosen by source id.
 */
package com.nearme.client.customization;

import com.nearme.client.ui.Bitmap;

public interface Customization {
    Bitmap getSourceIcon(int sourceId);

    Bitmap getSourceDisabledIcon(int sourceId);
}
