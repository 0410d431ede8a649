/*
 * Gathers dialog settings through chained setters that each return this same builder, then build()
 * wraps a new ColorPickerView carrying the density, initial color and tap listener in an
 * AlertDialog. The positive button reads the picker's color at click time and hands it to the
 * ColorPickerClickListener both as the single color and as a one-element array, while the negative
 * listener goes to AlertDialog as given. Only build() reads the fields, so setters may come in any
 * order or more than once, and the last value wins.
 */
package com.pm.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.pm.colorpicker.ColorPickerView;
import com.pm.colorpicker.OnColorSelectedListener;

/** Collects the settings, then build() makes an AlertDialog showing a ColorPickerView. */
public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    /**
     * Ring count handed to the picker; ColorPickerView.setDensity raises anything below 1 to 1, so
     * 0 or a negative value gives one ring of 6 dots.
     */
    private int density = 10;
    private OnColorSelectedListener onColorSelectedListener;
    private CharSequence positiveText, negativeText;
    private ColorPickerClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** FLOWER is the only wheel ColorPickerView draws, so there is nothing to keep. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Number of dot rings. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context);
        // The view has no size yet, so this call builds no dots; onSizeChanged builds them once
        // the dialog lays the view out.
        picker.setDensity(density);
        picker.setInitialColor(initialColor);
        picker.setOnColorSelectedListener(onColorSelectedListener);
        // 16dp in pixels, for example 32 px at density 2; buildDots subtracts the padding, so the
        // rings fit inside this inset.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        picker.setPadding(padding, padding, padding, padding);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The initial color until a dot is tapped.
                int color = picker.getSelectedColor();
                positiveListener.onClick(dialog, color, new Integer[]{color});
            }
        });
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }
}
