package com.pm.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /**
     * Called by the dialog's positive button. allColors holds just lastSelectedColor, since the
     * picker keeps a single color.
     */
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
