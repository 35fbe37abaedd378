// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's legend. The app sets its form to NONE, so no legend entry is drawn. */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
