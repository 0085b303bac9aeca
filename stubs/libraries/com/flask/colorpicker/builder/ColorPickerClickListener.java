package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the QuadFlask colour picker (not served by the registry): receives the chosen
 * colour when OK is pressed.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
