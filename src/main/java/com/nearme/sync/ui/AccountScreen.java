/*
 * Screen contract that adds a single way to close the account screen.
 */
package com.nearme.sync.ui;

import com.nearme.client.ui.Screen;

public interface AccountScreen extends Screen {
    
    void close();
}
