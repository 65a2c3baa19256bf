package com.nearme.client.ui;

/**
 * A screen that holds the widgets of the sync sources.
 */
public interface UISyncSourceContainer {
}
