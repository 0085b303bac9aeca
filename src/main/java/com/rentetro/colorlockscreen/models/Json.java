/*
 * Gson maps the catalogue's top-level "themes" array into this list; the list stays null when that
 * key is absent.
 */
package com.rentetro.colorlockscreen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The theme server's catalogue file.
 */
public class Json {

    @SerializedName("themes")
    @Expose
    private List<Theme> themes;

    public List<Theme> getThemes() {
        return themes;
    }
}
