/*
 * Carries a shortcut entry's package, label and icon, fixed at construction, plus a mutable slot
 * type. The type starts at 0, so a new entry holds no slot until setType is called.
 */
package com.rentetro.colorlockscreen.models;

import android.graphics.drawable.Drawable;

/**
 * An entry of the shortcut list and the slot it holds on the lock screen.
 */
public class Utilities {
    private String pkg;
    private String name;
    private Drawable icon;
    /**
     * 0 = none, 1 = right, 2 = left, 3 = left and right.
     */
    private int type;

    public Utilities(String pkg, String name, Drawable icon) {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
