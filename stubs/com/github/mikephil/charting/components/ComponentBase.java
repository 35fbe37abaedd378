// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The common part of the chart's axes, legend and description.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    /** A disabled component is not drawn. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** In dp. */
    public void setTextSize(float size) {
        // Stored as given, unlike the library, which clamps the size to 6..24 dp and stores it in
        // pixels.
        this.textSize = size;
    }

    public boolean isEnabled() { return enabled; }
    public float getTextSize() { return textSize; }
    public int getTextColor() { return textColor; }
}
