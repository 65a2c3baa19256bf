/*
 * Gives access to the platform object behind a screen, which the Android display code casts to
 * Activity.
 */
package com.nearme.client.ui;

public interface Screen {
    Object getUiScreen();
}
