/*
 * Resolves a string resource by its name and falls back to the key itself when no such resource
 * exists.
 */
package com.nearme.client.localization;

import android.content.Context;

/**
 * Looks up the app's string resources by name.
 */
public class Localization {

    private final Context context;

    public Localization(Context context) {
        this.context = context;
    }

    public String getLanguage(String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a missing "foo" yields "foo".
        return id == 0 ? key : context.getString(id);
    }
}
