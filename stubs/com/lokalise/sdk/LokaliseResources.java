package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for the Lokalise SDK's LokaliseResources (the SDK is not served here): the Resources
 * the app reads its strings from when Lokalise is on. With no downloaded translations, every
 * string look-up is handed on to the app's own resources.
 */
public class LokaliseResources extends Resources {

    private final Resources appResources;

    public LokaliseResources(Context context) {
        this(context.getResources());
    }

    LokaliseResources(Resources appResources) {
        super(appResources.getAssets(), appResources.getDisplayMetrics(), appResources.getConfiguration());
        this.appResources = appResources;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return appResources.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return appResources.getText(id, def);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return appResources.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return appResources.getString(id, formatArgs);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        return appResources.getQuantityText(id, quantity);
    }

    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        return appResources.getQuantityString(id, quantity);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        return appResources.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return appResources.getTextArray(id);
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        return appResources.getStringArray(id);
    }
}
