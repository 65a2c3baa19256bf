/*
 * Declares what a home screen offers its controller: initialization with it, locking, selecting
 * and deselecting items by index, redrawing, and the label, enabled state and selected state of
 * the sync-all control.
 */
package com.nearme.client.ui;

import com.nearme.client.controller.HomeScreenController;

/**
 * The home screen, driven by its HomeScreenController.
 */
public interface HomeScreen extends Screen {
    void initialize(HomeScreenController controller);

    void lock();

    void unlock();

    boolean isLocked();

    void setSelectedIndex(int index);

    void deselectIndex(int index);

    void redraw();

    void setSyncLable(String label);

    void updateVisibleItems();

    void setSyncAllEnabled(boolean enabled);

    void setSyncAllSelected(boolean selected);
}
