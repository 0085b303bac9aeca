package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour picker (not served by the registry): only the wheel types
 * that callers name.
 */
public class ColorPickerView {
    /**
     * The library's WHEEL_TYPE also has CIRCLE.
     */
    public enum WHEEL_TYPE {FLOWER}
}
