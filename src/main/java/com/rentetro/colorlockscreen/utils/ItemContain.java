/*
 * Static holder for a single Item shared across the process; it is null until setItem is called.
 */
package com.rentetro.colorlockscreen.utils;

import com.rentetro.colorlockscreen.models.Item;

public class ItemContain {

    private static Item item;

    public static Item getItem() {
        return item;
    }

    public static void setItem(Item item) {
        ItemContain.item = item;
    }
}
