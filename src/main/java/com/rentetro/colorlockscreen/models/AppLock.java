/*
 * Holds a launcher app's package name, label and icon. All three are set once in the constructor
 * and only read afterwards.
 */
package com.rentetro.colorlockscreen.models;

import android.graphics.drawable.Drawable;

/**
 * A launcher app in the app lock list.
 */
public class AppLock {
    private String pkg;
    private String name;
    private Drawable icon;

    public AppLock(String pkg, String name, Drawable icon) {
        this.pkg = pkg;
        this.name = name;
        this.icon = icon;
    }

    public String getPkg() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
