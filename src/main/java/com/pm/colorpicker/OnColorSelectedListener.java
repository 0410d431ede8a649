package com.pm.colorpicker;

public interface OnColorSelectedListener {
    /** Called when a tap on ColorPickerView picks a color. */
    void onColorSelected(int selectedColor);
}
