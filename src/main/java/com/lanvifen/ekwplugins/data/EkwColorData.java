/*
 * An RGBA colour filled from JSON by field name and read through getters; @Keep keeps shrinking
 * from renaming the fields the JSON binds to.
 */
package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

/**
 * A colour from the page, each part 0-255.
 */
@Keep
public class EkwColorData {
    private int red;
    private int green;
    private int blue;
    private int alpha;

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }
}
