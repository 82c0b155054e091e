package com.lokalise.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * Stand-in for the Lokalise SDK's LokaliseContextWrapper (the SDK is not served here): wraps an
 * activity's base context so that its strings are read through LokaliseResources.
 */
public class LokaliseContextWrapper extends ContextWrapper {

    private Resources resources;

    private LokaliseContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        return new LokaliseContextWrapper(base);
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            resources = new LokaliseResources(getBaseContext().getResources());
        }
        return resources;
    }
}
