package com.nearme.client.ui;

/**
 * Declares the one display operation the shared controllers need: dismissing a selection dialog by
 * id.
 */
public interface DisplayManager {
    void dismissSelectionDialog(int id);
}
